package org.zalvario.games.backgammon.utils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * Disk cache names of the avatars: the same URL always gives the same file-safe name.
 */
public class AvatarCacheNameGenerator extends Md5FileNameGenerator {
}
