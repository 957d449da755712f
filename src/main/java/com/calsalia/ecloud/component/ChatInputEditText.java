/*
 * Intercepts the paste command of a chat input. Clipboard entries marked as copied images, videos
 * or audio go to an IPasteMimeFileSend callback instead of being inserted as text. On API 11 and
 * above the marker is the clip label and the path is the first item's text; on older versions the
 * marker is a text prefix and the path is the rest of the string. Image and video paths are passed
 * on only if the file exists, audio paths always, and anything else falls through to the normal
 * paste.
 */
package com.calsalia.ecloud.component;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import java.io.File;

public class ChatInputEditText extends EditText {
	private static final int ID_PASTE = android.R.id.paste;
	/**
	 * Receives the local file path read from the clipboard, one method per media type.
	 */
	public interface IPasteMimeFileSend {
		public void onPasteImage(String imagepath);
		public void onPasteVideo(String imagepath);
		public void onPasteAudio(String imagepath);
	}
	private IPasteMimeFileSend pasteImageSend;
	
	public ChatInputEditText(Context context) {
		super(context);
	}
	
	public ChatInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ChatInputEditText(Context context,AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}


	/**
	 * Must be set before a marked clip is pasted, since the paste handler calls it without a null
	 * check.
	 */
	public void setPasteImageSend(IPasteMimeFileSend pasteImageSend) {
		this.pasteImageSend = pasteImageSend;
	}


	@SuppressLint("NewApi")
	@Override
    public boolean onTextContextMenuItem(int id) {

        if (id == ID_PASTE) {
        	
        	if(android.os.Build.VERSION.SDK_INT >= 11){
        		ClipboardManager cm = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // An empty clipboard consumes the paste and returns true without inserting
                // anything.
                if (!cm.hasPrimaryClip()) {
                    return true;
                }
                
                //得到text/plain的内容
                if(cm.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
                {
                	ClipData cdText = cm.getPrimaryClip();
                	
                	CharSequence label = cdText.getDescription().getLabel();
                	// Labels are compared exactly. A plain-text clip with any other label, or with
                	// none, goes to the default paste.
                	if(label !=null && label.equals("copy-image"))
    				{
                		ClipData.Item item = cdText.getItemAt(0);
                		CharSequence imagePath = item.getText();
                		
                		File imageFile = new File(imagePath.toString());
                		// If the file is missing, control leaves this branch and the clip's text
                		// is pasted as ordinary text.
                		if(imageFile.exists())
                		{
                			pasteImageSend.onPasteImage(imagePath.toString());
            				return true;
                		}
    				}
                	else if(label !=null && label.equals("copy-video"))
    				{
                		ClipData.Item item = cdText.getItemAt(0);
                		CharSequence imagePath = item.getText();
                		
                		File imageFile = new File(imagePath.toString());
                		if(imageFile.exists())
                		{
                			pasteImageSend.onPasteVideo(imagePath.toString());
            				
            				return true;
                		}
    				}
                	else if(label !=null && label.equals("copy-audio"))
    				{
                		ClipData.Item item = cdText.getItemAt(0);
                		CharSequence imagePath = item.getText();
                		
                		// Unlike image and video, audio is forwarded without checking that the
                		// file exists.
                		pasteImageSend.onPasteAudio(imagePath.toString());
            				
            			return true;
    				}
                	
                }
        	}	
        	else
        	{
	            android.text.ClipboardManager cm = (android.text.ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
	            CharSequence text = cm.getText();
	            if (!TextUtils.isEmpty(text)) {
	            	
	            	String copyText = text.toString();
	            	// Example: "ecloud-copy-image:/data/a.jpg" gives the path "/data/a.jpg" once
	            	// the prefix length is cut off.
	            	if(copyText.startsWith("ecloud-copy-image:"))
	            	{
	            		String imagepath = copyText.substring("ecloud-copy-image:".length());
	            		File imageFile = new File(imagepath);
	            		if(imageFile.exists())
                		{
	            			pasteImageSend.onPasteImage(imagepath);
            				return true;
                		}
	            		
	            	}
	            	else if(copyText.startsWith("ecloud-copy-video:"))
	            	{
	            		String imagepath = copyText.substring("ecloud-copy-video:".length());
	            		File imageFile = new File(imagepath);
	            		if(imageFile.exists())
                		{
	            			pasteImageSend.onPasteVideo(imagepath);
            				return true;
                		}
	            		
	            	}
	            	else if(copyText.startsWith("ecloud-copy-audio:"))
	            	{
	            		String imagepath = copyText.substring("ecloud-copy-audio:".length());
	            		
            			pasteImageSend.onPasteAudio(imagepath);
        				return true;
	            		
	            	}
	            }
        	}
        }

        // Reached for other menu items and for pastes not consumed above, which then get the
        // platform's own handling.
        return super.onTextContextMenuItem(id);
    }
	
	
}
