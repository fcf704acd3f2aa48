/*
 * Sets up a screen that shows a three-column vertical image grid, a loading overlay, and back,
 * folder-pick and confirm controls. onCreate inflates the layout, then calls initView and then
 * loadData. initView wires every control's clicks to this activity and configures the grid's
 * layout manager, spacing and background. loadData then switches to the loading state provided by
 * the base class. The grid's gaps and its black background work together: the decoration leaves
 * 1dp gaps between cells and paints behind them.
 */
package com.zenrabex.qkk.selectimage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.util.DisplayUtil;

public class ActivitySelectImages extends ActivityBase implements View.OnClickListener {
    private ImageView mBack;
    private TextView mTvPickfolder;
    private TextView mTvConfirm;
    private RecyclerView mRecyview;
    private GridLayoutManager mManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectimages);
        initView();
        loadData();
    }

    private void initView() {

        // 加载状态
        View loadingView = findViewById(R.id.layout_loading);
        loadingView.setOnClickListener(this);
        // Hands the loading view to the base class before loadData calls showLoadingLayout; the
        // other three arguments are null.
        setPromptLayout(loadingView, null, null, null);


        mBack = findViewById(R.id.back);
        mTvPickfolder = findViewById(R.id.tv_pickfolder);
        mTvConfirm = findViewById(R.id.tv_confirm);
        mRecyview = findViewById(R.id.recyview);


        mBack.setOnClickListener(this);
        mTvPickfolder.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);


        // The gap between cells is 1dp converted to pixels once and captured by the decoration
        // below.
        int divdier = DisplayUtil.dip2px(this, 1);

        // With three columns, the span index of each cell is 0, 1 or 2.
        mManager = new GridLayoutManager(this, 3);
        mManager.setOrientation(GridLayoutManager.VERTICAL);

        mRecyview.setLayoutManager(mManager);
        mRecyview.setHasFixedSize(true);
        mRecyview.setItemAnimator(new DefaultItemAnimator());

        mRecyview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {


                // This cast holds because the layout manager set above is a GridLayoutManager.
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();

                int spanIndex = params.getSpanIndex();
                // Every cell gets the gap below it. Only cells in columns 1 and 2 also get it on
                // their left, so the first column sits flush and each pair of neighbours is split
                // by a single gap.
                if (spanIndex == 0) {
                    outRect.set(0, 0, 0, divdier);
                } else {
                    outRect.set(divdier, 0, 0, divdier);
                }


            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Fills the whole RecyclerView canvas black before the children draw, so the gaps
                // left by getItemOffsets show as black divider lines.
                c.drawColor(Color.BLACK);
            }
        });


    }

    private void loadData() {
        showLoadingLayout();
    }

    @Override
    public void onClick(View v) {

    }
}
