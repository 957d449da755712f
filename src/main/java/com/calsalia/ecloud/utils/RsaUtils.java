/*
 * Loads two short strings from a bundled asset once and caches them in private shared preferences,
 * so later calls read them from there instead of the asset. initRsa first reads the keys "rsaa"
 * and "rsab"; only when either is empty does it read the whole asset, cut its first twenty bytes
 * into two ten-byte strings and commit both.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.calsalia.ecloud.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class RsaUtils {
    private Context context;
    private SharedPreferences mPrefs;
    
    public RsaUtils(Context context){
        this.context = context;
        // The preferences file name comes from a string resource, so every instance built from the
        // same resource shares the cached pair.
        mPrefs = this.context.getSharedPreferences(context.getResources().getString(R.string.packagename), Context.MODE_PRIVATE);
    }
    
    public void initRsa(){
        String rsaA = "", rsaB = "";
        rsaA = mPrefs.getString("rsaa", "");
        rsaB = mPrefs.getString("rsab", "");
        // If either value is missing, both are reloaded, so a half-stored pair is overwritten as a
        // whole.
        if(TextUtils.isEmpty(rsaA) || TextUtils.isEmpty(rsaB)){
            InputStream in = null;
            ByteArrayOutputStream bos = null;
            try {
                AssetManager am = context.getAssets();
                bos = new ByteArrayOutputStream();
                in = am.open("rsa_public.key");
                int i = -1;
                byte[] by = new byte[1024];
                // Only the i bytes filled by each read are written, so a short last chunk adds no
                // stale bytes from the 1024-byte buffer.
                while ((i = in.read(by)) != -1) {
                    bos.write(by, 0, i);
                }
                
                // Bytes 0 to 9 become rsaA and bytes 10 to 19 become rsaB. The asset must hold at
                // least 20 bytes, or arraycopy throws an unchecked exception that the IOException
                // handlers do not catch. trim drops padding spaces and control characters at both
                // ends.
                byte[] rsaa = new byte[10];
                System.arraycopy(bos.toByteArray(), 0, rsaa, 0, 10);
                rsaA = new String(rsaa).trim();
                byte[] rsab = new byte[10];
                System.arraycopy(bos.toByteArray(), 10, rsab, 0, 10);
                rsaB = new String(rsab).trim();
                
                SharedPreferences.Editor edit = mPrefs.edit();
                edit.putString("rsaa", rsaA);
                edit.putString("rsab", rsaB);
                edit.commit();
            } catch (FileNotFoundException e) {
                // Nothing is stored on failure, so the next call tries the asset again.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
}
