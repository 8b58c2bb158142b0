/*
 * Shows the albums marked hidden as a list of tiles, or an empty-state message when there are
 * none. onCreate wires the views and an adapter, then asks the thumbnail database whether hidden
 * folders exist. If they do, it passes those albums to loadThumbnails. For each album, that method
 * takes the first file, reuses or creates and caches its thumbnail, and paints it into a 200x200
 * tile, adding a play icon for video extensions. It then adds a HiddenItem to the adapter and
 * posts a refresh runnable after each one.
 */
package com.renvozo.kankan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.tools.ThumbnailDatabase;
import com.renvozo.kankan.tools.ThumbnailDatabase2;

import java.util.ArrayList;

public class HideActivity extends MTBaseActivity {
	private ListView folderList;
	private Button backButton;
	private TextView emptyTitleText, hintText;
	private View emptyView;
	/**
	 * Receives one HiddenItem per album that loads successfully; it becomes the list's adapter in
	 * onCreate.
	 */
	HiddenAdapter adapter;
	/**
	 * Created with the activity, so runnables posted from onCreate only run after onCreate
	 * returns.
	 */
	Handler handler = new Handler();
	public static boolean hideFlag = false;
	ThumbnailDatabase thumbnailDb;

	ThumbnailDatabase2 thumbnailStore;

	/**
	 * Play icon for video tiles; loadThumbnails loads it lazily because onCreate only assigns it
	 * after that call.
	 */
	Drawable videoOverlayIcon;

	/**
	 * Builds one 200x200 tile per album from its first file, reading and saving cached thumbnails
	 * inside one database transaction. An album that fails to load, such as one with no files, is
	 * logged and skipped so the remaining albums are still listed.
	 */
	private void loadThumbnails(ArrayList<MediaBucket> bucketList) {
		// Read all album thumbnails within a single transaction.
		ThumbnailDatabase ipManager = thumbnailDb;

		try {
			// An exception outside the per-album handling skips setTransactionSuccessful, so
			// endTransaction in finally rolls back thumbnails saved earlier in this call.
			ipManager.database.beginTransaction();
			for (MediaBucket albumEntry : bucketList) {
				try {
				ArrayList<MediaFile> imagePaths = albumEntry.items;
				String bucketName = albumEntry.path;
				String name = albumEntry.name;
				Bitmap bmp = null;
				MediaFile topPath = imagePaths.get(0);
				String topfilePath = topPath.path;
				// Cached thumbnail first; only on a miss is one generated from the file, and it is
				// saved if that succeeds so later visits reuse it.
				bmp = ipManager.getThumbnail(topfilePath);
				if (bmp == null) {
					bmp = topPath.getSquareThumbnail();
					if (bmp != null) {
						// Save thumbnail to database
						ipManager.saveThumbnail(topfilePath, bmp);
					}
				}
				Bitmap thumb = Bitmap.createBitmap(200, 200,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(thumb);
				// Color 0 is fully transparent, so tile areas the thumbnail does not cover stay
				// see-through.
				canvas.drawColor(0);
				if (bmp != null) {
					// draw bitmap
					Paint paint = new Paint();
					// SRC mode copies the thumbnail's pixels, alpha included, instead of blending
					// them with the cleared tile.
					paint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.SRC));
					paint.setStyle(Paint.Style.FILL);
					final int offset = 10;
					// With offset 10 the target is (10, 0, 200, 190): a 190x190 square shifted 10
					// px right, leaving a 10 px strip free at the bottom.
					Rect destRect = new Rect(offset, offset - offset, 200, 200
							- offset);
					canvas.drawBitmap(bmp, null, destRect, paint);
					// Recycled only after drawing and after any database save above, since both
					// read its pixels.
					bmp.recycle();
					boolean isVideo = false;
					String lowTopfilePath = topfilePath.toLowerCase();
					// Matches on the ending of the lowercased path, so letter case in the
					// extension does not matter.
					if (lowTopfilePath.endsWith("3gp")
							|| lowTopfilePath.endsWith("3gpp")
							|| lowTopfilePath.endsWith("3g2")
							|| lowTopfilePath.endsWith("3gpp2")
							|| lowTopfilePath.endsWith("mp4")
							|| lowTopfilePath.endsWith("m4v")
							|| lowTopfilePath.endsWith("mpeg")
							|| lowTopfilePath.endsWith("mkv")
							|| lowTopfilePath.endsWith("webm")
							|| lowTopfilePath.endsWith("ts")) {
						isVideo = true;
					}
					if (isVideo) {
						// draw play icon
						if (videoOverlayIcon == null) {
							videoOverlayIcon = getResources().getDrawable(
									R.drawable.ic_gallery_video_overlay);
						}
						int width = videoOverlayIcon.getIntrinsicWidth();
						int height = videoOverlayIcon.getIntrinsicHeight();
						// Centers the icon over the drawn image area rather than the whole tile: a
						// 60x60 icon gives left 75 and top 65, so its center (105, 95) matches the
						// center of (10, 0, 200, 190).
						int left = (200 - width + 10) / 2;
						int top = (200 - height - 10) / 2;
						Rect bounds = new Rect(left, top, left + width, top
								+ height);
						videoOverlayIcon.setBounds(bounds);
						videoOverlayIcon.draw(canvas);
					}
				}
				int i = imagePaths.size();
				HiddenItem hiddenItem = new HiddenItem(this,
						bucketName, name, thumb, i);
				hiddenItem.bucketId = String.valueOf(topPath.getBucketId());
				adapter.addItem(hiddenItem);
				// Queued once per added album; because this runs from onCreate, the runnables
				// execute only after the loop and onCreate finish.
				this.handler.post(new HideRefreshRunnable(this));
				} catch (Exception ex) {
					DebugLog.logException(ex);
				}
			}
			// Reached only if the loop completes, so the saved thumbnails are committed when
			// endTransaction runs.
			ipManager.database.setTransactionSuccessful();
		} catch (Exception ex) {
		} finally {
			ipManager.database.endTransaction();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hide_folder_list);
		folderList = (ListView) findViewById(R.id.HideFolderList);
		backButton = (Button) findViewById(R.id.unHideFolder);
		emptyTitleText = (TextView) findViewById(R.id.EmptyTitle);
		hintText = (TextView) findViewById(R.id.EmptyHint);
		emptyView = findViewById(R.id.Empty);

		thumbnailDb = ThumbnailDatabase.getInstance(this);

		thumbnailStore = new ThumbnailDatabase2();

		adapter = new HiddenAdapter(this, getLayoutInflater());

		adapter.notifyDataSetChanged();

		backButton.setOnClickListener(new FinishClickListener(this));

		folderList.setAdapter(adapter);

		// Only a return value of exactly 1 lists albums; any other value shows the empty state.
		if (thumbnailDb.hasHiddenFolders() == 1) {
			emptyTitleText.setVisibility(View.INVISIBLE);
			ArrayList<MediaBucket> allHiddenAlbums = new ArrayList<MediaBucket>();
			allHiddenAlbums = thumbnailDb.getFolders(true);
			loadThumbnails(allHiddenAlbums);
		} else {
			// Empty state: a title saying there are no hidden folders, and a hint that
			// long-pressing a folder and choosing hide will hide it.
			emptyTitleText.setText("您没有隐藏的文件夹");
			hintText.setText("小提示：长按某个文件夹，选择“隐藏”,\n就可以把它隐藏起来咯 O(∩_∩)O");
			emptyView.setVisibility(View.VISIBLE);
		}
		// Runs after loadThumbnails, replacing any icon that method loaded lazily with a fresh
		// one.
		videoOverlayIcon = getResources().getDrawable(R.drawable.ic_gallery_video_overlay);
	}

}
