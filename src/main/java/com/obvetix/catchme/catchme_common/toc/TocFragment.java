/*
 * Shows a table of contents in one of three modes, chosen by the int tocType: a multilevel content
 * tree, a flat tools list, or an embedded AfPatientsFragment. tocType is set from the arguments in
 * onCreate and drives every later step. initializeData loads the data, setDrawConfig sets up the
 * header bar, setInitConfig builds the adapter from that loaded data (so it relies on
 * initializeData having run first), and setEvents wires the clicks. Tab buttons change tocType at
 * runtime, and taps on list items are passed to the host Activity, which onAttach casts to both
 * listener interfaces. saveHistory and getInstance carry tocType through TocHistoryData so a
 * fragment can be rebuilt in the same mode.
 */
package com.obvetix.catchme.catchme_common.toc;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.brimemex.utility.utils.history.HistoryPiece;
import com.brimemex.utility.utils.info_classes.AppInfo;
import com.brimemex.utility.utils.mvp.annotation.RequiresPresenter;
import com.brimemex.utility.utils.mvp.view.MVPFragment;
import com.brimemex.utility.utils.toc.MultilevelListView;
import com.brimemex.utility.utils.toc.MultilevelTreeView;
import com.brimemex.utility.utils.viewBehavior.Target;
import com.obvetix.catchme.catchme_common.R;
import com.obvetix.catchme.catchme_common.TabletViewEventInterface;
import com.obvetix.catchme.catchme_common.af_patients.AfPatientsFragment;
import com.obvetix.catchme.catchme_common.bottombar.BottomBarFragment;
import com.obvetix.catchme.catchme_common.fragment.FragmentLoader;
import com.obvetix.catchme.catchme_common.headerbar.TopHeaderBar;

import java.util.ArrayList;

/**
 * Binds this view to TocPresenter under the view id "TOC_VIEW" used by the MVP base class.
 */
@RequiresPresenter(presenter = TocPresenter.class, viewId = "TOC_VIEW")
public class TocFragment extends MVPFragment<TocPresenter> {
    /**
     * Bundle key for the mode; the value is one of the three TOC_TYPE constants below.
     */
    public static final String ARG_TOC_TYPE = "tocType";
    public static final int TOC_TYPE_CONTENT = 1;
    public static final int TOC_TYPE_TOOLS = 2;
    public static final int TOC_TYPE_PATIENTS = 3;

    /**
     * Static, so it holds the listener from the most recent onAttach of any instance and is shared
     * by all instances.
     */
    private static TocItemClickListener itemClickListener;
    private int tocType;
    private MultilevelTreeView<ContentTocItemNode> tocDataTreeView;
    private ArrayList<ToolTocItemNode> toolsList;

    public static String activeItemNumTree;
    /**
     * Read from AppInfo in onCreate. The value 1 forces content mode; in setDrawConfig, 2 keeps
     * the tab bar and any other value hides it.
     */
    private int appType;

    private MultilevelListView listView;
    private Toolbar toolbar;
    private ImageView imgExpandCollapse;
    private TabletViewEventInterface eventHandler;
    private ContentTocAdapter contentTocAdapter;
    private ToolTocAdapter toolsTocAdapter;

    private Button btnContentTab, btnToolTab, btnPatientTab;
    private TocBehavior behavior;
    /**
     * True means the list is currently collapsed, so the next expand/collapse click expands every
     * level.
     */
    private boolean collapse = true;

    View containerTabs;
    private AfPatientsFragment afPatientsToc;
    private ImageView imgAddPatient;
    private ImageView imgRefresh;

    public interface TocItemClickListener {
        void onContentTocItemClick(ContentTocItemNode item);

        void onToolTocItemClick(ToolTocItemNode item);
    }

    /**
     * The mode goes into the fragment arguments, which Android restores when it recreates the
     * fragment, so onCreate reads it from there rather than from a field.
     */
    public static TocFragment newInstance(int tocType) {
        TocFragment fragment = new TocFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TOC_TYPE, tocType);
        fragment.setArguments(args);
        return fragment;
    }

    public static TocFragment newContentTocInstance() {
        return newInstance(TOC_TYPE_CONTENT);
    }

    public static TocFragment newToolTocInstance() {
        return newInstance(TOC_TYPE_TOOLS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments tocType stays 0. initializeData then takes the tools branch, but
        // setInitConfig matches no mode and sets no adapter.
        if (getArguments() != null) {
            tocType = getArguments().getInt(ARG_TOC_TYPE);
        }
        appType = new AppInfo(getContext()).getAppType();
        // When appType is 1 the argument is overridden and content mode is always used.
        if (appType == 1) {
            tocType = TOC_TYPE_CONTENT;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_toc, container, false);
        super.onCreateView(rootView);
        return rootView;
    }

    @Override
    public void init(View rootView) {
        listView = rootView.findViewById(R.id.listInformationToc);
        toolbar = rootView.findViewById(R.id.main_toolbar);
        btnContentTab = rootView.findViewById(R.id.btnContentTab);
        btnToolTab = rootView.findViewById(R.id.btnToolTab);
        btnPatientTab = rootView.findViewById(R.id.btnPatientTab);
        containerTabs = rootView.findViewById(R.id.containerTabs);
    }

    @Override
    public void initializeData() {
        behavior = TocBehavior.getInstance(getActivity());
        // Every mode other than content, patients included, loads the tools list and records the
        // tools mode in BottomBarFragment.tocType.
        if (tocType == TOC_TYPE_CONTENT) {
            tocDataTreeView = behavior.loadContentToc();
            BottomBarFragment.tocType = TocFragment.TOC_TYPE_CONTENT;
        } else {
            toolsList = behavior.loadToolToc();
            BottomBarFragment.tocType = TocFragment.TOC_TYPE_TOOLS;
        }
    }

    @Override
    public void setDrawConfig() {
        // Only patients mode gets a fixed title; the other modes pass null.
        String headerTitle = (tocType == TOC_TYPE_PATIENTS) ? "My AF Patients" : null;
        TopHeaderBar topHeaderBar = new TopHeaderBar((AppCompatActivity) getActivity(), behavior.getTopHeaderBarItemList());
        topHeaderBar.initHeaderBar(toolbar, headerTitle, new TopHeaderBar.TopHeaderBarItemClickListener() {
            @Override
            public void onHeaderBarItemClick(View view, Target target) {
                // When the patients fragment is embedded, it handles the header click first and
                // this code runs only if it returns true. With no patients fragment, every click
                // is handled here.
                if (afPatientsToc == null || afPatientsToc.onNavigationBarItemClick(target)) {
                    // The expand/collapse target flips the whole list using the collapse flag; any
                    // other target is forwarded to the host through eventHandler.onViewLoad.
                    if (target.getId().equals("OPE_EXPAND_COPPASE")) {
                        if (collapse) {
                            listView.expandAll();
                            collapse = false;
                        } else {
                            listView.collapseAll();
                            collapse = true;
                        }
                    } else {
                        eventHandler.onViewLoad(target);
                    }
                }
            }
        });

        // These lookups can return null when the header bar has no item with that id, which is why
        // each icon is null-checked before it is hidden.
        imgExpandCollapse = (ImageView) topHeaderBar.findViewByTargetId("OPE_EXPAND_COPPASE");
        imgAddPatient = (ImageView) topHeaderBar.findViewByTargetId("OPE_ADD_PATIENT");
        imgRefresh = (ImageView) topHeaderBar.findViewByTargetId("OPE_SYNC_WITH_CLOUD");

        // All three icons are hidden first, and the branch below shows only those that fit the
        // current mode.
        if (imgExpandCollapse != null) imgExpandCollapse.setVisibility(View.GONE);
        if (imgAddPatient != null) imgAddPatient.setVisibility(View.GONE);
        if (imgRefresh != null) imgRefresh.setVisibility(View.GONE);

        // With appType 2, content mode shows the expand icon, tools mode shows none, and patients
        // mode shows add and refresh. Any other appType hides the tab container and shows only the
        // expand icon.
        if (appType == 2) {
            switch (tocType) {
                case TOC_TYPE_CONTENT:
                    if (imgExpandCollapse!=null) {
                        imgExpandCollapse.setVisibility(View.VISIBLE);
                    }
                    break;
                case TOC_TYPE_TOOLS:
                    break;
                case TOC_TYPE_PATIENTS:
                    imgAddPatient.setVisibility(View.VISIBLE);
                    imgRefresh.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            containerTabs.setVisibility(View.GONE);
            if (imgExpandCollapse!=null) {
                imgExpandCollapse.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setInitConfig() {
        // Content mode uses a tree adapter with the color configs, and tools mode uses a flat
        // ArrayAdapter. Patients mode hides the list and loads a nested AfPatientsFragment into
        // layoutContainerToc instead.
        if (tocType == TOC_TYPE_CONTENT) {
            contentTocAdapter = new ContentTocAdapter(getActivity(), tocDataTreeView, behavior.getTocListItemColorConfigs());
            listView.setAdapter(contentTocAdapter);
            listView.setVisibility(View.VISIBLE);
            btnContentTab.setSelected(true);
        } else if (tocType == TOC_TYPE_TOOLS) {
            toolsTocAdapter = new ToolTocAdapter(getContext(), toolsList);
            listView.setAdapter(toolsTocAdapter);
            listView.setVisibility(View.VISIBLE);
            btnToolTab.setSelected(true);
        } else if (tocType == TOC_TYPE_PATIENTS) {
            listView.setVisibility(View.GONE);
            afPatientsToc = AfPatientsFragment.newInstance(false, false);
            afPatientsToc.nestedFragment = true;
            FragmentLoader.loadFragment((AppCompatActivity) getActivity(), R.id.layoutContainerToc, afPatientsToc);
            btnPatientTab.setSelected(true);
        }
    }

    @Override
    public void setEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In content mode only leaf nodes reach the listener, so taps on branch rows are
                // not forwarded.
                if (tocType == TOC_TYPE_CONTENT) {
                    ContentTocItemNode treeNode = (ContentTocItemNode) contentTocAdapter.getItem(position);
                    if (treeNode.isLeafNode())
                        itemClickListener.onContentTocItemClick(treeNode);
                } else if (tocType == TOC_TYPE_TOOLS) {
                    ToolTocItemNode toolsListItem = (ToolTocItemNode) toolsTocAdapter.getItem(position);
                    itemClickListener.onToolTocItemClick(toolsListItem);
                }
            }
        });
        btnContentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab sets the mode first, because resetButtonsAndData reads tocType to pick
                // the selected button.
                tocType = TOC_TYPE_CONTENT;
                resetButtonsAndData();
            }
        });
        btnToolTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tocType = TOC_TYPE_TOOLS;
                resetButtonsAndData();
            }
        });
        btnPatientTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tocType = TOC_TYPE_PATIENTS;
                resetButtonsAndData();
            }
        });
    }

    /**
     * All three buttons are deselected before the matching one is selected, so exactly one tab
     * shows as selected; an unknown tocType leaves none selected. The method ends with the
     * inherited initData call.
     */
    private void resetButtonsAndData() {
        btnContentTab.setSelected(false);
        btnToolTab.setSelected(false);
        btnPatientTab.setSelected(false);
        switch (tocType) {
            case TOC_TYPE_CONTENT:
                btnContentTab.setSelected(true);
                break;
            case TOC_TYPE_TOOLS:
                btnToolTab.setSelected(true);
                break;
            case TOC_TYPE_PATIENTS:
                btnPatientTab.setSelected(true);
                break;
        }
        initData();
    }

    /**
     * The node returned by listView.navigateTo becomes the adapter's active item, and
     * notifyDataSetChanged redraws the rows. This needs contentTocAdapter, which only content mode
     * creates.
     */
    public void navigateTo(String numTree) {
        contentTocAdapter.setActiveItem(listView.navigateTo(numTree));
        contentTocAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement both TabletViewEventInterface and TocItemClickListener;
        // otherwise these casts throw ClassCastException at attach time.
        eventHandler = (TabletViewEventInterface) context;
        itemClickListener = (TocItemClickListener) context;
    }

    @Override
    public HistoryPiece saveHistory() {
        HistoryPiece historyPiece= super.saveHistory();
        // Only tocType is added to the base history piece, which is all getInstance needs to
        // rebuild the fragment.
        historyPiece.dataObject=new TocHistoryData(tocType);
        return historyPiece;
    }

    public static TocFragment getInstance(HistoryPiece historyPiece){
        // historyPiece.dataObject must be a TocHistoryData. The new fragment is created in the
        // saved mode and flagged as loaded from history.
        TocFragment tocFragment=newInstance(((TocHistoryData)historyPiece.dataObject).tocType);
        tocFragment.loadedFromHistory=true;
        return tocFragment;
    }

}
