/*
 * Builds a modal confirm dialog with OK and Cancel labels taken from string resources.
 */
package com.brivozo.cocoa_19034_5b2747cd09de4;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ClsDialog
{
    private Context dialogCon = null;
    //============= class & object start =======================//
    public ClsDialog(Context con)
    {
        dialogCon = con;
    }
    //============= class & object end   =======================//
    /** 확인/취소 다이얼로그 */
    public void showConfirmDialog(String msg, DialogInterface.OnClickListener okListener){
        // Not cancelable, so back or an outside tap cannot dismiss it; Cancel has no listener and
        // only closes the dialog.
        new AlertDialog.Builder(dialogCon).setMessage(msg).setCancelable(false)
                .setPositiveButton(R.string.ok, okListener).setNegativeButton(R.string.cancel, null).show();
    }
}
