/*
 * Dialog fragment with a title, a text, an OK button and an optional cancel button. The setters
 * only store values, which onCreateView applies, so they take effect only when called before the
 * view is created. A click on either button calls the matching listener method, if a listener was
 * given to the constructor, and then dismisses the dialog.
 */
package fr.ixrerel.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import fr.ixrerel.R;

public class AlertDialog extends DialogFragment implements View.OnClickListener
{
    public interface DialogListener
    {
        void onOk();
        void onCancel();
    }

    /**
     * Null keeps whatever the layout shows by default.
     */
    private String text = null;
    private String title = null;
    private String okButton = null;
    /**
     * True unless withCancelButton(false) is called before the view is created.
     */
    private boolean hasCancelButton = true;

    private DialogListener listener;
    private TextView textView;
    private TextView titleView;

    private View okView;
    private View cancelView;
    private View buttonSeparator;

    /**
     * Android needs a public no-argument constructor to re-create fragments. With it the listener
     * stays null, so the buttons only dismiss.
     */
    public AlertDialog(){

    }

    public AlertDialog(DialogListener listener)
    {
        super();

        this.listener = listener;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOkButtonText(String text)
    {
        this.okButton = text;
    }

    public void withCancelButton(boolean with)
    {
        hasCancelButton = with;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Drops the dialog window's own title bar; the layout carries its own title view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.dialog_alert_layout, container, false);

        okView = v.findViewById(R.id.ok);
        okView.setOnClickListener(this);

        cancelView = v.findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);

        buttonSeparator = v.findViewById(R.id.buttons_separator);
        textView = (TextView)v.findViewById(R.id.text);
        titleView = (TextView)v.findViewById(R.id.title);

        // The separator is hidden with the cancel button, leaving OK alone.
        if (!hasCancelButton) {
            buttonSeparator.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
        }
        if (null != title)
            titleView.setText(title);
        if (null != text)
            textView.setText(text);
        // The OK view is cast to TextView, so the layout's ok view must be one.
        if (null != okButton)
            ((TextView)okView).setText(okButton);

        return v;
    }

    @Override
    public void onClick(View view)
    {
        // With no listener a click only dismisses.
        if (listener != null)
        {
            if (view == okView)
                listener.onOk();
            else if (view == cancelView)
                listener.onCancel();
        }
        // Dismissed for both buttons, after the listener has run.
        getDialog().dismiss();
    }
}
