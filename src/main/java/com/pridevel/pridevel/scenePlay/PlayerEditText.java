/*
 * An edit text that passes a Back key release, caught before the soft keyboard handles it, to the
 * public editorActionListener as an editor action with the id android.R.id.closeButton. The
 * listener has to tell that id apart from real done actions.
 */
package com.pridevel.pridevel.scenePlay;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

public class PlayerEditText extends AppCompatEditText{

    public TextView.OnEditorActionListener editorActionListener;

    public PlayerEditText(Context context) {
        super(context);
    }

    public PlayerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {


       // Checking only ACTION_UP gives one call per Back press, and the null check lets the view
       // work without a listener.
       if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_UP) && editorActionListener != null){
           editorActionListener.onEditorAction(this,android.R.id.closeButton,event);
       }
        // The superclass still runs, so the keyboard goes on to handle Back as usual.
        return super.onKeyPreIme(keyCode, event);
    }

}
