/*
 * Starts the puzzle screen from the gallery picker when at least two pictures are selected, and
 * otherwise shows a short toast. Before starting, it compares the selection in PuzzleState with
 * the paths of the last puzzle and copies the selection over when they differ.
 */
package com.renvozo.kankan;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.renvozo.kankan.mtxx.DebugLog;
import com.renvozo.kankan.pintu.PinTuTabActivity;
import com.renvozo.kankan.pintu.PuzzleState;

import java.util.Vector;

final class PinTuStartListener implements View.OnClickListener {

    final GalleryPickerActivity activity;

    PinTuStartListener(GalleryPickerActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        try {
            // Example: a single selected picture fails size() > 1, so only the toast is shown; two
            // or more pictures go on to start the puzzle screen.
            if (PuzzleState.selectedPics.size() > 1) {
                // picsChanged is 0 when the selection is the same as the last one, and 1 after a new
                // copy is taken.
                if (PuzzleState.picPaths.equals(PuzzleState.selectedPics))
                    PuzzleState.picsChanged = 0;
                else {
                    PuzzleState.picPaths.clear();
                    // picPaths gets a shallow copy, so later changes to the selectedPics vector do
                    // not change it.
                    PuzzleState.picPaths = (Vector) PuzzleState.selectedPics.clone();
                    PuzzleState.picsChanged = 1;
                }

                Intent intent = new Intent(activity, PinTuTabActivity.class);
                activity.startActivity(intent);
                // Only a hint to the VM to run garbage collection after the activity is started.
                System.gc();
            } else {
                // too few selected for puzzle mode
                Toast toast = Toast.makeText(activity,
                        (new StringBuilder()).append("\u62fc\u56FE\u9700\u8981\u81F3\u5C112\u5F20\u56FE\u7247").toString(),
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
            // Any exception, including one from starting the activity, is logged, and the click
            // does nothing more.
            DebugLog.logException(e);
        }
    }
}
