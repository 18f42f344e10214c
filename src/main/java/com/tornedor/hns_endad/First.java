/*
 * Shows a short toast with fixed Korean text through the given context.
 */
package com.tornedor.hns_endad;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class First {
    public void showMyToast(Context context, Resources res){
        Toast.makeText(context, "테스트", Toast.LENGTH_SHORT).show();
    }

}
