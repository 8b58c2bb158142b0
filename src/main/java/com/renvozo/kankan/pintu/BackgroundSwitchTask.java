/*
 * Applies a chosen background on a worker thread. Album entries are loaded as the puzzle engine's
 * image and material entries as its texture. A message with what 1 then goes to the activity's
 * handler. The progress dialog opened in the constructor is dismissed in finally, so it closes
 * even when loading throws.
 */
package com.renvozo.kankan.pintu;

import android.app.ProgressDialog;
import android.os.Message;

import com.renvozo.kankan.mtxx.DebugLog;

/**
 * 拼图背景切换
 */
final class BackgroundSwitchTask implements Runnable {
    final BackgroundItemClickListener parent;
    /**
     * 操作后的背景编号
     */
    private final int position;
    private final long itemId;
    /**
     * 正在加载进度条
     */
    ProgressDialog progressDialog;

    /**
     * 初始化变量
     * 
     * @param parent : the parent
     * @param position : 操作后的背景编号
     * @param id : the id
     */
    BackgroundSwitchTask(BackgroundItemClickListener parent,
            int position, long id) {
        this.parent = parent;
        this.position = position;
        itemId = id;
        this.progressDialog = ProgressDialog.show(this.parent.activity, "请稍等片刻...",
                "背景切换中", true);
    }

    @Override
    public void run() {
        try {
            // 背景图片ID
            FreedomActivity.backViewId = position;
            // Item ids below backgroundList.size() select album files. Ids from there up to
            // backgroundList plus material count select textures, which are indexed by position
            // minus the album count.
            if (itemId <= this.parent.activity.backgroundList.size() + this.parent.activity.materialList
                    .getMaterialCount()) {
                if (itemId < this.parent.activity.backgroundList.size()) {
                    // Album entries are String arrays whose first element is the file path. The
                    // branch is chosen by itemId, but the list is indexed by position.
                    String filePath = ((String[]) this.parent.activity.backgroundList.get(position))[0];
                    this.parent.activity.freedomView.puzzleEngine
                            .setImage(filePath);
                } else if (itemId <= this.parent.activity.backgroundList.size()
                        + this.parent.activity.materialList.getMaterialCount()) {
                    // Example: with 5 album entries, position 7 asks materialList for material 2.
                    String filePath = this.parent.activity.materialList
                            .getMaterialPath(position
                                    - this.parent.activity.backgroundList.size());
                    this.parent.activity.freedomView.puzzleEngine
                            .setTexture(filePath);
                }
            }
            // This message is sent even when itemId is past both ranges and nothing was loaded.
            Message message = new Message();
            message.what = 1;
            // 向handler发送消息,刷新UI
            this.parent.activity.handler.sendMessage(message);
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            if (this.progressDialog != null
                    && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        }
    }
}
