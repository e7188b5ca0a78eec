package com.ralsarex.mobile72.ah.hs.utils;

import android.app.ProgressDialog;
import android.content.Context;

public final class ProgressDialogUtils
{
    private final static String TAG = "ProgressDialogUtils";

    public static ProgressDialog showProgressDialog(Context context, String title,
            String msg, boolean indeterminate)
    {

        ProgressDialog dialog = new ProgressDialog(context);
        if (title != null)
        {
            dialog.setTitle(title);
        }
        dialog.setMessage(msg);
        dialog.setIndeterminate(indeterminate);
        dialog.show();
        return dialog;
    }

    public static ProgressDialog showProgressDialog(Context context)
    {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.show();
        
        return dialog;
    }
    
    public static ProgressDialog showProgressDialogWithTitle(Context context, String title,
            String msg, boolean indeterminate)
    { 
        ProgressDialog dialog = new ProgressDialog(context);
        if (title != null)
        {
            dialog.setTitle(title);
        }else{
        	dialog.setTitle("");
        }
        dialog.setMessage(msg);
        dialog.setIndeterminate(indeterminate);
        dialog.show();
        return dialog;
    }

}
