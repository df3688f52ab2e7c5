/*
 * Shows the signed-in player's profile and lets them change their avatar and name. Stats come from
 * SessionService's current user and its profile-loaded callbacks. Recent games come from a local
 * content-provider cursor, only when Config.isBig. A new avatar goes camera or gallery, then crop,
 * then a local preview, a patch to the image loader's caches, and finally a multipart upload. The
 * fields mLoadedAvatarUri, mOldAvatarUri and mUploadCallback are shared between the crop flow and
 * the profile callbacks so a late server profile cannot put the replaced avatar back. onResume
 * requests fresh data and registers for updates; onPause undoes that registration, clears pending
 * handler posts and disposes open requests.
 */
package org.zalvario.games.backgammon.web.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import apai.mobi.woodui.dialog.WuiAlertDialog;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import crop.Crop;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.db.UserProvider;
import org.zalvario.games.backgammon.model.SprinterInfo;
import org.zalvario.games.backgammon.rest.model.RatingHistory;
import org.zalvario.games.backgammon.rest.model.RatingWinType;
import org.zalvario.games.backgammon.rest.model.UserProfile;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.utils.Config;
import org.zalvario.games.backgammon.web.callback.BaseRetryCallback;
import org.zalvario.games.backgammon.web.callback.ImageLoaderCallback;
import org.zalvario.games.backgammon.web.chat.MedalResolver;
import org.zalvario.games.backgammon.web.service.SessionService;
import org.apache.commons.io.FileUtils;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Acts as both the cursor loader callback for the last-games query and the SessionService profile
 * listener registered in onResume.
 */
public class ProfileFragment extends Fragment
				implements LoaderManager.LoaderCallbacks<Cursor>,
				SessionService.OnProfileLoadListener {

	public static final int ALERT_RESET_RATING_ID = 1;

	/**
	 * Saved-state keys; the replaced avatar URL and the camera output URI must survive recreation
	 * because the camera and crop activities can return to a new fragment instance.
	 */
	public static final String BUNDLE_OLD_AVATAR_URL = "bundle old avatar url";
	public static final String BUNDLE_CAMERA_URI = "bundle camera uri";
	public static final String BUNDLE_USERNAME_ARGUMENT = "bundle username";
	/**
	 * Subdirectory of the app cache dir that holds crop output; beginCropImage empties it before
	 * every crop.
	 */
	public static final String CACHE_CROP_DIR = "crop";

	/**
	 * Request codes routed by onActivityResult: camera and gallery results start a crop, the crop
	 * result finishes the avatar change.
	 */
	public static final int ACTIVITY_CAMERA_REQUEST = 0;
	public static final int ACTIVITY_GALLERY_REQUEST = 2;
	public static final int ACTIVITY_CROP_REQUEST = 3;
	private static final String TAG = "ProfileFragment";

	private TextView mWinsTextView;
	private TextView mRatingTextView;
	private TextView mHomeMarsWinsTextView;
	private TextView mMarsWinsTextView;
	private TextView mPositionTextView;
	private TextView mHighLeagueTextView;

	private LastGamesAdapter mLastGameAdapter;

	private ListView mLastGamesListView;
	private ImageView mAvatarImageView;
	private TextView mUsernameTextView;

	private View mPremiumView;
	private TextView mLosesTextView;
	private TextView mLeavesView;
	private TextView mKoksWinsTextView;

	private ImageSize mAvatarSize;
	/**
	 * URI most recently passed to loadAvatarFromUri, either a server URL or a local cropped-file
	 * URI; handleEndCrop uses it as the image-loader cache key.
	 */
	private String mLoadedAvatarUri;
	/**
	 * Server avatar URL replaced by the last crop; a profile still reporting this URL (compared
	 * ignoring case) is not loaded, so the stale image does not replace the new one.
	 */
	private String mOldAvatarUri;
	private ImageLoaderCallback mAvatarLoaderCallbak;
	/**
	 * FileProvider URI the camera writes to; the camera result carries no URI, so this field is
	 * the only source for the crop.
	 */
	private Uri mCameraPhotoUri;
	/**
	 * Upload of the cropped avatar; non-null and not complete means an upload is in flight.
	 */
	private UploadAvatarCallback mUploadCallback;
	/**
	 * Posts the high-league dialog; onPause removes anything still queued.
	 */
	private Handler mHandler;
	/**
	 * True only between onResume and onPause, so the high-league dialog is queued only while the
	 * fragment is visible.
	 */
	private boolean inFront = false;
	/**
	 * Holds rename requests so onPause disposes them.
	 */
	private CompositeDisposable mDisposables = new CompositeDisposable();
	private View mChangeNameBt;
	private View mChangeNameLabel;

	/**
	 * List adapter over RatingHistory rows; setItems replaces the list wholesale and the caller
	 * must call notifyDataSetChanged afterwards.
	 */
	public static class LastGamesAdapter extends BaseAdapter {

		private List<RatingHistory> mItems;
		private Context mContext;
		private String mUsername;
		/**
		 * Formats as day/month hour:minute in the device's default locale and time zone.
		 */
		SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM HH:mm");

		private static class ViewHolder {
			TextView user;
			TextView date;
			TextView diff;
			TextView type;
		}

		public LastGamesAdapter(Context context) {
			// Application context, so the adapter does not keep the activity alive.
			mContext = context.getApplicationContext();
			mItems = new ArrayList<RatingHistory>();
		}

		public void setUsername(String username) {
			mUsername = username;
		}

		public int getCount() {
			return mItems.size();
		}

		@Override
		public RatingHistory getItem(int i) {
			return mItems.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// Standard view recycling: a row is inflated once and its TextViews cached in a
			// ViewHolder stored as the view tag.
			if (view == null) {
				view = View.inflate(mContext, R.layout.aa_game_history_layout,
						null);
				holder = new ViewHolder();
				holder.date = (TextView) view
						.findViewById(R.id.aa_last_game_date);
				holder.user = (TextView) view
						.findViewById(R.id.aa_last_game_user);
				holder.type = (TextView) view
						.findViewById(R.id.aa_last_game_type);
				holder.diff = (TextView) view
						.findViewById(R.id.aa_last_game_diff);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			RatingHistory item = mItems.get(i);

			// Date treats timestamp as milliseconds since the epoch.
			holder.date.setText(mDateFormat.format(new Date(item.timestamp)));

			int winResId;
			String ratingDiff;
			Resources resources = mContext.getResources();
			// Only a positive diff counts as a win; the text starts as a plain win and the switch
			// refines it for MARS, KOKS, LEAVE and HOME_MARS. A diff of 0 falls to the loss branch
			// and shows "0" in red.
			if (item.ratingDiff > 0) {
				// Positive numbers get an explicit sign, e.g. 15 shows "+15".
				ratingDiff = "+" + item.ratingDiff;
				holder.diff.setTextColor(resources.getColor(R.color.profile_blue));
				winResId = R.string.last_games_win;
				
				switch(item.getWinType()) {
					case MARS:
						winResId = R.string.last_games_mars;
						break;
					case KOKS:
						winResId = R.string.last_game_koks;
						break;
					case LEAVE:
						winResId = R.string.last_game_enemy_leave;
						break;
					case HOME_MARS:
						winResId = R.string.last_game_home_mars_win;
						break;
				}
			} else {
				// On a loss, LEAVE means the user left the game; every other type shows the
				// generic loss text.
				winResId = item.getWinType() == RatingWinType.LEAVE ? R.string.last_game_you_leave :
								R.string.last_games_lose;
				// Negative values already carry their sign, e.g. -12 shows "-12".
				ratingDiff = String.valueOf(item.ratingDiff);
				holder.diff.setTextColor(resources
								.getColor(R.color.profile_red));
			}

			holder.user.setText(item.opponent);
			holder.type.setText(winResId);
			holder.diff.setText(ratingDiff);

			return view;
		}

		public List<RatingHistory> getItems() {
			return mItems;
		}

		public void setItems(List<RatingHistory> items) {
			// Keeps the given list reference as-is.
			mItems = items;
		}
	}

	/**
	 * Public no-argument constructor, which the framework needs to re-create the fragment.
	 */
	public ProfileFragment() {
		Log.d("ImageLoader", "constructor " + this);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("ImageLoader", "onCreate " + this);
		// Square avatar size in pixels; its string form is part of the memory-cache key removed in
		// handleEndCrop.
		int size = getResources().getDimensionPixelSize(R.dimen.avatar_size);
		mAvatarSize = new ImageSize(size, size);
		// The last-games loader exists only on the big layout, matching the list created in
		// onCreateView.
		if (Config.isBig) {
			getLoaderManager().initLoader(R.id.loader_last_games, null, this);
		}
		if (savedInstanceState != null) {
			mOldAvatarUri = savedInstanceState
							.getString(BUNDLE_OLD_AVATAR_URL);
			mCameraPhotoUri = savedInstanceState.getParcelable(BUNDLE_CAMERA_URI);
		}
		mHandler = new Handler();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(BUNDLE_OLD_AVATAR_URL, mOldAvatarUri);
		// Nothing is stored until a camera capture has been started.
		if(mCameraPhotoUri != null) {
			outState.putParcelable(BUNDLE_CAMERA_URI, mCameraPhotoUri);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
													 Bundle savedInstanceState) {
		View contentView;
		// Only the big layout has the last-games list; on the small layout mLastGameAdapter stays
		// null, which onLoadFinished checks.
		if (Config.isBig) {
			contentView = inflater.inflate(R.layout.web_profile_layout,
							container, false);
			mLastGamesListView = (ListView) contentView
							.findViewById(R.id.lvProfileLastGames);
			mLastGameAdapter = new LastGamesAdapter(getActivity());
			mLastGamesListView.setAdapter(mLastGameAdapter);
		} else {
			contentView = inflater.inflate(
							R.layout.web_profile_layout_small_display, container, false);
		}

		mUsernameTextView = (TextView) contentView
						.findViewById(R.id.lbProfileNameValue);
		mRatingTextView = (TextView) contentView
						.findViewById(R.id.lbProfileRatingValue);
		mWinsTextView = (TextView) contentView
						.findViewById(R.id.lbProfileWinsValue);
		mMarsWinsTextView = (TextView) contentView.findViewById(R.id.lbProfileWinsMarsValue);
		mLosesTextView = (TextView) contentView.findViewById(R.id.lbProfileLosesValue);
		mPositionTextView = (TextView) contentView
						.findViewById(R.id.lbProfilePositionValue);
		mLeavesView = (TextView) contentView.findViewById(R.id.lbProfileLeavesValue);
		mHomeMarsWinsTextView = (TextView) contentView.findViewById(R.id.lbProfileWinsHomeMarsValue);
		mKoksWinsTextView  = (TextView) contentView.findViewById(R.id.lbProfileWinsKoksValue);
		mHighLeagueTextView = (TextView) contentView
						.findViewById(R.id.lbHighLeague);
		// Hidden until configureHightLigue decides which medal text, if any, to show.
		mHighLeagueTextView.setVisibility(View.GONE);
		mHighLeagueTextView.setCompoundDrawables(null, null, null, null);

		// Shows the session username right away, before any profile arrives.
		mUsernameTextView.setText(SessionService.get().getCurrentUsername());

		mAvatarImageView = (ImageView) contentView.findViewById(R.id.imAvatar);
		mPremiumView = contentView.findViewById(R.id.web_profile_premium);
		mPremiumView.setVisibility(View.GONE);
		
		View rating_wipe = contentView.findViewById(R.id.bt_rating_wipe);
		rating_wipe.setOnClickListener(view -> resetRating());
		FloatingActionsMenu avatarFloatMenu = (FloatingActionsMenu) contentView.findViewById(R.id.web_profile_avatar_float_menu);
		// Collapses the floating menu before leaving for the camera or gallery.
		contentView.findViewById(R.id.web_profile_avatar_float_menu_camera).setOnClickListener(view -> {
			avatarFloatMenu.collapse();
			takeFromCamera();
		});
		contentView.findViewById(R.id.web_profile_avatar_float_menu_gallery).setOnClickListener(view -> {
			avatarFloatMenu.collapse();
			takeFromGallery();
		});

		mChangeNameBt = contentView.findViewById(R.id.bt_change_name);
		mChangeNameLabel = contentView.findViewById(R.id.bt_change_name_label);
		// With no profile yet, the rename button depends only on the username prefix.
		SetupCanChangeLogin(null);

		return contentView;
	}
	
	/**
	 * Shows the rename button when the current username starts with "Player" or the profile sets
	 * canChangeLogin; the dialog's edit text is sent to requestNewLogin. It is called again for
	 * each received profile, so the button's visibility and click listener are reset each time.
	 */
	private void SetupCanChangeLogin(UserProfile userProfile){
		String username = SessionService.get().getCurrentUsername();
		if((username != null && username.startsWith("Player")) 
		   || (userProfile != null && userProfile.canChangeLogin)) {
			mChangeNameBt.setVisibility(View.VISIBLE);
			mChangeNameLabel.setVisibility(View.VISIBLE);
			mChangeNameBt.setOnClickListener(view -> {
				WuiAlertDialog alert = new WuiAlertDialog.Builder()
								.setTitle(getString(R.string.web_profile_reset_username_title))
								.setMessage(getString(R.string.web_profile_reset_username_new))
								.setEdit(true)
								.setPositiveButton(dialog -> 
									requestNewLogin(dialog.getEditText())).create(getActivity());
				alert.show();
			});
		}
		else {
			mChangeNameBt.setVisibility(View.GONE);
			mChangeNameLabel.setVisibility(View.GONE);
		}
	}
	/**
	 * The returned Disposable is tracked so that onPause can dispose the request.
	 */
	private void requestNewLogin(String editString) {
		Disposable disposable = SessionService.get().sendUsername(editString);
		mDisposables.add(disposable);
	}

	/**
	 * Non-OK results, such as a cancelled picker, are ignored. The gallery returns the picked URI
	 * in the intent, while the camera wrote to mCameraPhotoUri.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case ACTIVITY_GALLERY_REQUEST:
					beginCropImage(data.getData());
					break;
				case ACTIVITY_CAMERA_REQUEST:
					beginCropImage(mCameraPhotoUri);
					break;
				case ACTIVITY_CROP_REQUEST:
					handleEndCrop(data);
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the crop output URI. If an avatar was already shown, it records that URI as the old
	 * one, removes its memory-cache entry (URL, underscore, size string) and replaces its
	 * disk-cache file with the cropped image, so the cached server URL already shows the new
	 * picture. Then it displays the local file and starts the upload.
	 */
	private void handleEndCrop(Intent data) {
		Uri uri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Log.d("ImageLoader", "handleEndCrop " + uri);
		if (uri != null) {
			if (!TextUtils.isEmpty(mLoadedAvatarUri)) {
				mOldAvatarUri = mLoadedAvatarUri;
				String urlKey = mLoadedAvatarUri + "_" + mAvatarSize.toString();
				Log.d("ImageLoader", "delete from cache:" + urlKey);
				// delete file from cache
				ImageLoader.getInstance().getMemoryCache().remove(urlKey);
				File cacheUrl = ImageLoader.getInstance().getDiskCache()
								.get(mLoadedAvatarUri);
				// The disk cache is patched only when a cached file for the old URL exists.
				if (cacheUrl != null && cacheUrl.exists()) {
					cacheUrl.delete();
					File cropFile = new File(uri.getPath());
					try {
						Log.d("ImageLoader", "copy file from "
										+ cropFile.getPath() + " to "
										+ cacheUrl.getPath());
						FileUtils.copyFile(cropFile, cacheUrl);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
			// Shows the local cropped file at once, without forcing a reload.
			loadAvatarFromUri(uri.toString(), false);
			mUploadCallback = new UploadAvatarCallback(getActivity(),
							uri.getPath());
			// The upload keeps the cropped file's path, and the upload callback deletes that file
			// after a successful upload.
			mUploadCallback.start();
		}
	}

	/**
	 * A null URI, e.g. a gallery result without data, aborts. The crop directory is emptied so it
	 * holds only the latest crop. The output name is "cropped_" plus the source's last path
	 * segment for file: URIs, otherwise "cropped_image.jpg". The crop is square and at most 512 by
	 * 512 pixels.
	 */
	private void beginCropImage(Uri uri) {
		if(uri == null) {
			return;
		}
		File dir = getActivity().getCacheDir();
		File outDir = new File(dir, CACHE_CROP_DIR);
		if (outDir.exists()) {
			try {
				FileUtils.cleanDirectory(outDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			outDir.mkdirs();
		}

		String sourceFileName = "image.jpg";

		if ("file".equals(uri.getScheme())) {
			sourceFileName = uri.getLastPathSegment();
		}

		Uri croppedUri = Uri.fromFile(new File(outDir, "cropped_" + sourceFileName));

		new Crop(uri).output(croppedUri).asSquare().withMaxSize(512, 512)
						.start(this, ACTIVITY_CROP_REQUEST);
	}

	private void takeFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, ACTIVITY_GALLERY_REQUEST);
	}

	/**
	 * Creates a temp file under "avas" in the app's external files dir. Its name is "JPEG_", then
	 * the timestamp, then random digits from createTempFile, then ".jpg". The camera gets a
	 * FileProvider URI for that file. If the file cannot be created, the camera is not launched.
	 */
	private void takeFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyyMMdd_HHmmss");
		String imgFileName = "JPEG_" + simpleDateFormat.format(new Date()) + "_";

		File path = getActivity().getExternalFilesDir(null);
		File outDir = new File(path, "avas");
		File output;
		try {
			if (!outDir.exists()) {
				outDir.mkdirs();
			}
			output = File.createTempFile(imgFileName, ".jpg", outDir);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// FileProvider throws if no provider with this authority is configured for the file's
		// directory.
		Uri outputUri = FileProvider.getUriForFile(getContext(),
						"org.zalvario.games.backgammon.fileprovider", output);
		mCameraPhotoUri = outputUri;
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		startActivityForResult(intent, ACTIVITY_CAMERA_REQUEST);
	}

	/**
	 * An upload counts as in progress while its callback exists and has not completed.
	 */
	private boolean isAvatarUploading() {
		return mUploadCallback != null && !mUploadCallback.isComplete();
	}

	/**
	 * Asks the session for a fresh profile and last games, registers for profile callbacks, and
	 * renders the cached current user at once. It restarts the loader so the history is queried
	 * again. A finished upload callback is dropped here, so server avatars load normally again.
	 */
	public void onResume() {
		super.onResume();
		Log.d("ImageLoader", "onResume " + this);
		String username = SessionService.get().getCurrentUsername();
		SessionService.get().updateUserProfile(username);
		SessionService.get().requestLastGamesUpdate(username);
		SessionService.get().registerOnProfileListener(this);
	
		onUserProfileReceived(SessionService.get().getCurrentUser());
		if (Config.isBig) {
			getLoaderManager().restartLoader(R.id.loader_last_games, null, this);
		}

		if (mUploadCallback != null && mUploadCallback.isComplete()) {
			mUploadCallback = null;
		}

		inFront = true;
	}

	public void onPause() {
		super.onPause();
		Log.d("ImageLoader", "onPause");
		if (mAvatarLoaderCallbak != null) {
			mAvatarLoaderCallbak.cancel();
		}

		inFront = false;
		// Drops a queued high-league dialog; since the preference is set only inside that post,
		// the dialog can still appear on a later resume.
		mHandler.removeCallbacksAndMessages(null);
		mDisposables.clear();
		SessionService.get().unregisterOnProfileListener(this);
	}

	public void onDestroy() {
		super.onDestroy();
		Log.d("ImageLoader", "onDestroy " + this);
		getLoaderManager().destroyLoader(R.id.loader_current_user_name);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
		Loader<Cursor> loader = null;
		Log.d("ImageLoader", "onCreateLoader:" + i);
		if (i == R.id.loader_last_games) {
			String[] args = {SessionService.get().getCurrentUsername()
							.toLowerCase()};
			loader = new CursorLoader(getActivity(),
							UserProvider.GAMES_HISTORY_URI, null,
							"lower(player)=? ",
							args, null);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Log.d("ImageLoader", "onLoadFinished:" + loader.getId());
		// A null or empty cursor leaves the adapter's current items untouched.
		if (cursor != null && cursor.moveToFirst()) {
			if (loader.getId() == R.id.loader_last_games && mLastGameAdapter != null) {
				List<RatingHistory> list = CupboardFactory.cupboard().withCursor(cursor)
								.list(RatingHistory.class);
				mLastGameAdapter.setUsername(SessionService.get()
								.getCurrentUsername());
				mLastGameAdapter.setItems(list);
				mLastGameAdapter.notifyDataSetChanged();
			}

		}
	}
	
	/**
	 * A null profile is ignored. With no server avatar, the placeholder is shown only if nothing
	 * has been loaded, so a local crop stays visible. A server avatar is loaded unless an upload
	 * is in flight or its URL is the one just replaced.
	 */
	private void onUserProfileReceived(UserProfile userProfile) {
		Timber.d("new profile:" + userProfile);
		if(userProfile == null) {
			return;
		}

		mUsernameTextView.setText(userProfile.username);
		mRatingTextView.setText(String.valueOf(userProfile.rating));
		mWinsTextView.setText(String.valueOf(userProfile.wins));
		mMarsWinsTextView.setText(String.valueOf(userProfile.winsMars));
		mPositionTextView.setText(String.valueOf(userProfile.ladderPosition));
		mLosesTextView.setText(String.valueOf(userProfile.loses));
		mLeavesView.setText(String.valueOf(userProfile.leaves));
		mKoksWinsTextView.setText(String.valueOf(userProfile.winsKoks));
		mHomeMarsWinsTextView.setText(String.valueOf(userProfile.winsHomeMars));
		
		configureHightLigue(userProfile);
		
		mPremiumView.setVisibility(userProfile.isPremium() ? View.VISIBLE : View.GONE);
		
		Log.d("ImageLoader", "onLoadFinished ava:" + userProfile.avatarUrl);
		if (TextUtils.isEmpty(userProfile.avatarUrl)) {
			if (TextUtils.isEmpty(mLoadedAvatarUri)) {
				mAvatarImageView.setImageResource(R.drawable.aa_web_no_avatar);
			}
		} else {
			// prevent overwrite avatar
			if (!isAvatarUploading()
							&& !userProfile.avatarUrl
							.equalsIgnoreCase(mOldAvatarUri)) {
				loadAvatar(userProfile);
			}
		}
		SetupCanChangeLogin(userProfile);
	}

	/**
	 * An ImageSpan draws nothing unless the drawable has bounds, so they are set to its intrinsic
	 * size.
	 */
	private ImageSpan getSpan(int redResId, Resources resources) {
		Drawable drawable = resources.getDrawable(redResId);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		return span;
	}

	/**
	 * No medals hides the label. Exactly one RED_DICE medal is a sprinter and shows a day, week or
	 * month title, or nothing if there is no period. Any other medal set shows the high-league
	 * title and, once per install flag, a congratulation dialog, only while the fragment is in
	 * front.
	 */
	private void configureHightLigue(UserProfile userProfile) {
		List<MedalResolver.MEDAL> medals = MedalResolver.get().getMedals(userProfile.username, userProfile.rating);
		Log.d(TAG, "user:" + userProfile.username +
						"  rating:" + userProfile.rating + "  " + medals);
		if(medals.isEmpty()) {
			mHighLeagueTextView.setVisibility(View.GONE);
		}
			// sprinters
		else if(medals.size() == 1 && medals.get(0) == MedalResolver.MEDAL.RED_DICE) {
			SprinterInfo.Period period = MedalResolver.get().getPeriod(userProfile.username);
			if(period == null) {
				mHighLeagueTextView.setVisibility(View.GONE);
			}
			else {
				mHighLeagueTextView.setVisibility(View.VISIBLE);
				String resStr = "";
				switch(period) {
					case day:
						resStr += getString(R.string.profile_player_of_day);
						break;
					case week:
						resStr += getString(R.string.profile_player_of_week);
						break;
					case month:
						resStr += getString(R.string.profile_player_of_month);
						break;
				}
				mHighLeagueTextView.setText(MedalResolver.get()
								.constructString(resStr, userProfile.username, userProfile.rating,
								false, getResources()));
			}
		}
		else {
			mHighLeagueTextView.setVisibility(View.VISIBLE);
			mHighLeagueTextView.setText(MedalResolver.get()
					.constructString(getString(R.string.profile_high_league),
									userProfile.username, userProfile.rating, false, getResources()));
			// show notification
			PreferenceUtils preferences = PreferenceUtils.get();
			boolean highLeagueNotified = preferences.isHighLeagueNotification();
			if(!highLeagueNotified && inFront) {
				// Posted, not shown inline, so the dialog opens after the current update; the flag
				// is set only once the dialog has actually been created.
				mHandler.post(() -> {
					notifyPlayerInHighLeague();
					preferences.setHighLeagueNotification();
				});
			}
		}
		
	}

	/**
	 * The posted dialog may run when the fragment no longer has an activity, so it returns early
	 * then.
	 */
	private void notifyPlayerInHighLeague() {
		if(getActivity() == null) {
			return;
		}
		new WuiAlertDialog.Builder()
						.setTitle(getString(R.string.congrats))
						.setMessage(getString(R.string.high_league_notification))
						.create(getActivity()).show();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Log.d("ImageLoader", "onLoaderReset:" + loader);
	}

	/**
	 * Records the URI before loading so later comparisons see it, and cancels any earlier avatar
	 * load first so only the newest request is kept.
	 */
	private void loadAvatarFromUri(String uri, boolean forceReload) {
		Log.d("ImageLoader", "loadAvatarFromUri:" + uri);
		mLoadedAvatarUri = uri;
		if (mAvatarLoaderCallbak != null) {
			mAvatarLoaderCallbak.cancel();
		}
		mAvatarLoaderCallbak = new ImageLoaderCallback(mAvatarImageView);
		mAvatarLoaderCallbak.loadImage(uri, forceReload);
	}

	/**
	 * Skips the load when this URL is already loaded and the ImageView has a drawable; otherwise
	 * it loads the URL with forceReload set to true.
	 */
	private void loadAvatar(UserProfile userProfile) {
		if (userProfile.avatarUrl.equals(mLoadedAvatarUri)) {
			if (mAvatarImageView.getDrawable() != null) {
				return;
			}
		}
		loadAvatarFromUri(userProfile.avatarUrl, true);
	}

	/**
	 * A rating of 1000 or more is refused with an error dialog, e.g. 1000 is refused and 999 gets
	 * the prompt. Only the confirm button sends the reset.
	 */
	private void resetRating() {
		
		if(getActivity() == null)
			return;
		
		if(SessionService.get().getCurrentUser() != null 
				&& SessionService.get().getCurrentUser().rating >= 1000) {
			
			new WuiAlertDialog.Builder()
							.setText(getString(R.string.errortitle), getString(R.string.web_profile_reset_above_1000_rating))
						 	.create(getActivity()).show(); 
			return;
		}
		
		new WuiAlertDialog.Builder()
						.setText(getString(R.string.web_profile_reset_rating),
										getString(R.string.web_profile_reset_rating_prompt))
						.setPositiveButton((dialog) -> SessionService.get().sendRatingReset())
						.create(getActivity()).show();
	}

	@Override
	public void onProfileLoaded(UserProfile profile) {
		onUserProfileReceived(profile);
	}

	/**
	 * Uploads the cropped avatar through BaseRetryCallback. run builds a multipart "image" part
	 * from the file and enqueues this object as the Retrofit callback. It holds the application
	 * context, so the success toast can still show after the fragment is gone.
	 */
	private static class UploadAvatarCallback extends BaseRetryCallback<ResponseBody> {
		Context mContext;
		File mFile;

		public UploadAvatarCallback(Context context, String filePath) {
			mContext = context.getApplicationContext();
			mFile = new File(filePath);
		}

		@Override
		public void run() {
			// If the file is gone, e.g. removed when a later crop cleaned the crop directory,
			// nothing is sent.
			if (!mFile.exists()) {
				return;
			}
			Log.d("ImageLoader", "start upload " + mFile.getPath());
			RequestBody fileBody = RequestBody.create(
							MediaType.parse("multipart/form-data"), mFile);
			MultipartBody.Part body = MultipartBody.Part.createFormData("image",
							mFile.getName(), fileBody);

			SessionService.get().uploadAvatar(body).enqueue(this);
		}

		@Override
		public void success(Response<ResponseBody> response) {
			super.success(response);
			Log.d("ImageLoader", "end upload " + mFile.getPath());
			Toast.makeText(mContext, R.string.web_profile_upload_successfully,
							Toast.LENGTH_LONG).show();
			// The local cropped file is deleted once the server has it; the disk-cache copy made
			// in handleEndCrop is a separate file and stays.
			if (mFile.exists()) {
				mFile.delete();
			}
		}
	}

}
