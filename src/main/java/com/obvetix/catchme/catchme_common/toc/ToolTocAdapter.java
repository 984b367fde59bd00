/*
 * Renders each ToolTocItemNode as a row showing its nameTree label and the same next-arrow image.
 * Each row view is inflated once, and its child views are cached in a holder stored in the view's
 * tag for reuse.
 */
package com.obvetix.catchme.catchme_common.toc;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetix.catchme.catchme_common.R;

import java.util.List;

public class ToolTocAdapter extends ArrayAdapter<ToolTocItemNode> {

    private LayoutInflater inflater;
    public ToolTocAdapter(Context context, List<ToolTocItemNode> objects) {
        super(context, R.layout.layout_tools_list_item, objects);
        inflater=LayoutInflater.from(context);

    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ToolsTocViewHolder viewHolder;
        // A recycled view already carries the holder set when it was first inflated, so
        // findViewById runs only once per row view.
        if (convertView!=null){
            viewHolder= (ToolsTocViewHolder) convertView.getTag();
        }else {
            convertView=inflater.inflate(R.layout.layout_tools_list_item,parent,false);
            viewHolder=new ToolsTocViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        // The label and arrow are set on every call, because a recycled row still shows the values
        // of the item it last displayed.
        ToolTocItemNode toolTocItemNode= getItem(position);
        viewHolder.textViewLabel.setText(toolTocItemNode.nameTree);
        viewHolder.imgViewNavigator.setImageResource(R.mipmap.next_arrow);
        return viewHolder.view;
    }

    class ToolsTocViewHolder {
        View view;
        TextView textViewLabel;
        ImageView imgViewNavigator;
        ImageView imgIcon;
        public ToolsTocViewHolder(View view) {
            this.view = view;
            textViewLabel= view.findViewById(R.id.textViewToolLabel);
            imgViewNavigator=view.findViewById(R.id.imgNavigator);
            imgIcon=(ImageView)view.findViewById(R.id.imgToolIcon);
        }
    }
}
