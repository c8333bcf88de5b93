/*
 * Grid adapter over a list of EnterPriseImage: setData swaps the list and refreshes, and getView
 * fills the inflated cell with the decoded seal and its name. Cells are inflated once and reused
 * through convertView. Each bind decodes the image anew with CloundSignImageDialog.decode, with no
 * cache.
 */
package com.elvelin.framework.cloud_sign;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.bjca.signet.helper.bean.EnterPriseImage;

import com.elvelin.vip.logistics.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The enterprise's seals in a grid: image and name.
 */
public class SignImageAdapter extends BaseAdapter {

    private List<EnterPriseImage> data = new ArrayList<>();

    public void setData(List<EnterPriseImage> data) {
        // A null list becomes an empty one so getCount never fails; a non-null list is kept as
        // passed, not copied.
        this.data = data == null ? new ArrayList<EnterPriseImage>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public EnterPriseImage getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // Inflate only when no recycled cell is offered; a reused cell keeps its layout and just
        // gets new content.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_sign_image, parent, false);
        }
        EnterPriseImage image = getItem(i);
        ((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(CloundSignImageDialog.decode(image.getImgurl()));
        ((TextView) convertView.findViewById(R.id.name)).setText(image.getName());
        return convertView;
    }
}
