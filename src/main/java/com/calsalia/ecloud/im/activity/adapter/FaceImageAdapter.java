/*
 * Shows a list of drawable resource ids as image cells, one face image per position.
 */
package com.calsalia.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.calsalia.ecloud.R;

import java.util.List;

public class FaceImageAdapter extends ArrayAdapter<Integer> {

	private LayoutInflater inflater;

	public FaceImageAdapter(Context context, List<Integer> face_array) {
		super(context, 0, face_array);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Integer faceId = getItem(position);
		// convertView is ignored, so every call inflates a new cell.
		View view = inflater.inflate(R.layout.im_chat_face_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.face_iv);
		iv.setImageResource(faceId);
		return view;
	}

}
