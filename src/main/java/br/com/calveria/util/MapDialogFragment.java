/*
 * A dialog fragment that shows an alert with a title, message, positive button and optional
 * negative button. newInstance stores the texts and listeners directly in fields, not in an
 * arguments bundle, so they exist only on the instance it returns.
 */
package br.com.calveria.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class MapDialogFragment extends DialogFragment{

	private String title, message, positiveButton, negativeButton;
    private DialogInterface.OnClickListener positiveListener, negativeListener;

	public static MapDialogFragment newInstance(String title, String message, String positiveButton,
			DialogInterface.OnClickListener positiveListener, String negativeButton,
			DialogInterface.OnClickListener negativeListener) {
		MapDialogFragment dialog = new MapDialogFragment();
		dialog.title = title;
        dialog.message = message;
        dialog.positiveButton = positiveButton;
        dialog.negativeButton = negativeButton;
        dialog.positiveListener = positiveListener;
        dialog.negativeListener = negativeListener;

		return dialog;
	}

    /**
     * An instance that Android re-creates has lost its texts and listeners, so it closes; its
     * activity asks again when it is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// The builder uses the platform's Material dialog theme. The positive button is always
    	// added, with whatever text and listener newInstance was given.
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog);
    	
    	builder.setTitle(title)
    		   .setMessage(message)
    	       .setPositiveButton(positiveButton, positiveListener)
    	       .setCancelable(false);

        // Create the AlertDialog object and return it
    	if (negativeListener != null)
    		builder.setNegativeButton(negativeButton, negativeListener);
        return builder.create();
    }
}
