package com.obvetix.catchme.catchme_common.toc;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.utility.utils.toc.MultilevelListAdaptor;
import com.brimemex.utility.utils.toc.MultilevelTreeView;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.constants.ConstantsMethods;

import java.util.ArrayList;

/**
 * this adapter class is used for the content toc list.
 * it extends the multilevel list adapter and binds the item data to the list views.
 */
public class ContentTocAdapter extends MultilevelListAdaptor<ContentTocItemNode> {

    private LayoutInflater inflater;
    private ArrayList<TocBehavior.TocListItemColorConfig> listLevelBgColors;
    /**
     * -1 means no item is active, because no list position ever equals it.
     */
    private int activeItemPosition = -1;

    /**
     * @param context context which set it through construction. already is available in android,
     *                and the activity used this for getting resource.
     * @param treeView treeview which implemented in toc-adapter, and contains multilevel of the tree
     *                 which holds levels.
     * @param listLevelBgColors the view and label styles for each level of the tree.
     */
    public ContentTocAdapter(Context context, MultilevelTreeView<ContentTocItemNode> treeView,
                             ArrayList<TocBehavior.TocListItemColorConfig> listLevelBgColors) {
        super(context, R.layout.layout_toc_list_item, treeView);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.listLevelBgColors = listLevelBgColors;

    }

    /**
     * this method creates or reuses the view for the item at the given position and styles it
     * according to the item's level.
     * @param position represent position in list of adapter.
     * @param convertView the old view to reuse, if possible.
     * @param parent the parent view group the view will be attached to.
     * @return View used for the view of the items.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are reused through the ViewHolder kept in the tag, so every field below must be set
        // on each call. Otherwise a reused row keeps the state of its earlier item.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_toc_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        ContentTocItemNode item = getItem(position);

        // Expanded is checked first, so an expanded node shows the minus icon before the leaf
        // check is made.
        if (item.isExpanded()) {
            holder.imgNavigator.setImageResource(R.mipmap.minus_img1);
        }
        else if (item.isLeafNode()) {
            holder.imgNavigator.setImageResource(R.mipmap.next_arrow1);
        }
        else {
            holder.imgNavigator.setImageResource(R.mipmap.plus_img1);
        }

        holder.textLabel.setText(item.getTocNameTree());

        // The indent grows by 10dp per level. For example, level 3 gets 30dp converted to pixels.
        holder.textLabel.setPadding(ConstantsMethods.dpToPx(getContext(), 10) * item.getLevel(), 0, 0, 0);

        // listLevelBgColors is indexed by level. It needs an entry for every level from 0 up, or
        // get throws IndexOutOfBoundsException.
        listLevelBgColors.get(item.getLevel()).labelBehavior.apply(holder.textLabel);

        // The active color is set after the level style so that the style does not overwrite it.
        if (position == activeItemPosition) {
            holder.textLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        }

        listLevelBgColors.get(item.getLevel()).background.apply(convertView);

        return convertView;
    }

    /**
     * this method sets the item that is shown as active to the user.
     * @param activeItemPosition this is the position of the active item.
     */
    public void setActiveItem(int activeItemPosition) {
        // This only stores the position. The caller must refresh the list before the new highlight
        // shows.
        this.activeItemPosition = activeItemPosition;
    }

    public static class ViewHolder {

        public TextView textLabel;
        public ImageView imgNavigator;

        public ViewHolder(View v) {
            textLabel = (TextView) v.findViewById(R.id.textLabel);
            imgNavigator = (ImageView) v.findViewById(R.id.imgNavigator);
        }
    }
}
