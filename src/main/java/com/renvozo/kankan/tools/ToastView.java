/*
 * Shows a toast centred on screen, with the text placed in an inflated custom_toast layout. The
 * context is kept only through a weak reference, which showMessage resolves each time it runs.
 * Each call inflates a new view and sets it with the duration and gravity before showing the
 * toast.
 */
package com.renvozo.kankan.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.kankan.R;

import java.lang.ref.WeakReference;

public final class ToastView extends Toast{

    View view;
    TextView messageView;
    private final WeakReference contextRef;

    public ToastView(Context context) {
        super(context);
        this.contextRef = new WeakReference(context);
    }

    public void showMessage(String text, int duration)
    {
        view = View.inflate((Context)this.contextRef.get(),
                R.layout.custom_toast,null);
        messageView = ((TextView)view.findViewById(R.id.message));
        messageView.setText(text);
        setView(view);
        setDuration(duration);
        // Zero x and y offsets keep the toast exactly at the centre.
        setGravity(Gravity.CENTER, 0, 0);
        super.show();
    }
}
