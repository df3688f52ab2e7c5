/*
 * Callback that receives a list of integer moves when an animated action finishes.
 */
package org.zalvario.games.backgammon.graphics.desc.actions;

import java.util.List;

public interface CompleteListener {


    void onComplete(List<Integer> moves);
}
