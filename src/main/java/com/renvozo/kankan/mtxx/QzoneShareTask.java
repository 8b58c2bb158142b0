/*
 * Uploads the shared picture or pictures in the background and reports the outcome to the
 * activity's uiHandler as a message. onPreExecute runs first on the UI thread and creates the
 * progress dialog, which arms the timeout timer. doInBackground then checks the network, builds a
 * time-based name for each path, takes the album from the spinner and calls shareClient.uploadPic.
 * The per-file state lives in activity fields (filePath, photoName, photoDesc, albumId) that each
 * pass overwrites. The size of ShareState.sharePaths decides between batch and single mode.
 */
package com.renvozo.kankan.mtxx;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.text.format.Time;

import com.renvozo.kankan.tools.NetworkUtils;
import com.mt.share.net.QzoneAlbum;
import com.mt.share.net.QzoneClient;

final class QzoneShareTask extends AsyncTask<Object, Object, Object> {

	final SharePicToQzoneActivity activity;

	private QzoneShareTask(SharePicToQzoneActivity activity) {
		this.activity = activity;
	}

	QzoneShareTask(SharePicToQzoneActivity activity, byte unused) {
		this(activity);
	}

	@Override
	protected final Object doInBackground(Object[] aobj) {
		try {
			// Only network type 1 goes on. Any other type goes to the handler as 0x1012 with the
			// type in arg1.
			int i = NetworkUtils.getNetworkType(activity);
			if (i != 1) {
				Message message = new Message();
				message.what = 0x1012;
				message.arg1 = i;
				activity.uiHandler.sendMessage(message);
				return null;
			}
			String s = null;
			// More than one shared path means batch mode. The progress bar max becomes the entry
			// count and advances after each upload.
			if (ShareState.sharePaths.size() > 1) {
				activity.uploadDialog.setMax(ShareState.sharePaths.size());
				int j = 0;
				do {
					if (j >= ShareState.sharePaths.size()) {
						break;
					}
					// filePath is overwritten for each entry, so after the loop it holds the last
					// path.
					activity.filePath = (String) ShareState.sharePaths.get(j);
					String s2 = "MyData.sSharePath" + activity.filePath;
					DebugLog.markBegin();
					// A null entry stops the whole batch with 0x1013. Files uploaded before it
					// stay uploaded, and no result message follows.
					if (activity.filePath == null) {
						Message message1 = new Message();
						message1.what = 0x1013;
						activity.uiHandler.sendMessage(message1);
						return null;
					}
					activity.photoDesc = activity.shareInput.getText().toString();
					Time time1 = new Time();
					time1.setToNow();
					String s1;
					// The extension runs from the last dot to the end, dot included, so /sd/a.png
					// gives .png. A path with no dot makes lastIndexOf return -1, substring
					// throws, and the catch below ends the task.
					if (activity.filePath != null)
						s1 = activity.filePath.substring(
								activity.filePath.lastIndexOf("."),
								activity.filePath.length());
					else
						s1 = ".jpg";
					// Time.month counts from 0, so + 1 gives the calendar month. The minute is the
					// finest part of the name, so two files with the same extension uploaded in
					// the same minute get the same photoName.
					activity.photoName = (new StringBuilder(
							String.valueOf(time1.year)))
							.append(SharePicToQzoneActivity.padTwoDigits(
									time1.month + 1))
							.append(SharePicToQzoneActivity.padTwoDigits(time1.monthDay))
							.append(SharePicToQzoneActivity.padTwoDigits(time1.hour))
							.append(SharePicToQzoneActivity.padTwoDigits(time1.minute))
							.append(s1).toString();
					// With no albums in the session, albumId keeps whatever value it already had.
					if (!QzoneClient.session.albums.isEmpty()) {
						java.util.List<QzoneAlbum> list = QzoneClient.session.albums;
						// The spinner position is used directly as an index into the album list,
						// so the spinner must list the albums in the same order.
						activity.selectedAlbumIndex = activity.albumSpinner
								.getSelectedItemPosition();
						QzoneAlbum qzonealbum = list
								.get(activity.selectedAlbumIndex);
						activity.albumId = qzonealbum.albumId;
						// The preferences are private to this app. The chosen album id is
						// remembered across runs.
						activity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
								.putString("qzoneAlbumID", activity.albumId).commit();
					}
					// Passes the index and total so the client knows its position in the batch.
					// The first failure is kept in s for the check below.
					String s3 = activity.shareClient.uploadPic(activity.photoDesc,
							activity.filePath, activity.photoName, activity.albumId,
							j, ShareState.sharePaths.size());
					// Progress is j + 1 out of the list size set above, so the bar is full after
					// the last file.
					activity.uploadDialog.setProgress(j + 1);
					j++;
					// If every upload returns OK, s ends as the last result.
					if (s == null || "OK".equals(s))
						s = s3;
				} while (true);
			} else {
				// In single mode, filePath falls back to ShareState.shareJpgPath only when it is
				// not already set.
				if (activity.filePath == null)
					activity.filePath = ShareState.shareJpgPath;
				String s2 = "MyData.sSharePath" + activity.filePath;
				DebugLog.markBegin();
				if (activity.filePath == null) {
					Message message1 = new Message();
					message1.what = 0x1013;
					activity.uiHandler.sendMessage(message1);
					return null;
				}
				activity.photoDesc = activity.shareInput.getText().toString();
				Time time1 = new Time();
				time1.setToNow();
				String s1;
				if (activity.filePath != null)
					s1 = activity.filePath.substring(
							activity.filePath.lastIndexOf("."),
							activity.filePath.length());
				else
					s1 = ".jpg";
				activity.photoName = (new StringBuilder(
						String.valueOf(time1.year)))
						.append(SharePicToQzoneActivity.padTwoDigits(time1.month + 1))
						.append(SharePicToQzoneActivity.padTwoDigits(time1.monthDay))
						.append(SharePicToQzoneActivity.padTwoDigits(time1.hour))
						.append(SharePicToQzoneActivity.padTwoDigits(time1.minute))
						.append(s1).toString();
				if (!QzoneClient.session.albums.isEmpty()) {
					java.util.List<QzoneAlbum> list = QzoneClient.session.albums;
					activity.selectedAlbumIndex = activity.albumSpinner
							.getSelectedItemPosition();
					QzoneAlbum qzonealbum = list
							.get(activity.selectedAlbumIndex);
					activity.albumId = qzonealbum.albumId;
					activity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
							.putString("qzoneAlbumID", activity.albumId).commit();
				}
				// Passes index -1 and total 1, where the batch call passes j and the list size.
				s = activity.shareClient.uploadPic(activity.photoDesc,
						activity.filePath, activity.photoName, activity.albumId,
						-1, 1);
			}
			// A match posts 0x1009 and returns. Anything else, null included, goes out as 0x1011
			// with s as the message object.
			if ("OK" == s) {
				String s3 = SharePicToQzoneActivity.platformName;
				DebugLog.trace();
				activity.uiHandler.sendEmptyMessage(0x1009);
				return null;
			}
			Message message = new Message();
			message.what = 0x1011;
			message.obj = s;
			activity.uiHandler.sendMessage(message);
		} catch (Exception e) {
			DebugLog.logException(e);
			Thread.currentThread().interrupt();
		} finally {
			Thread.currentThread().interrupt();
		}
		return null;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so uploadDialog exists before the loop
		// calls setMax and setProgress.
		activity.uploadDialog = new QzoneProgressDialog(activity, activity);
	}
}
