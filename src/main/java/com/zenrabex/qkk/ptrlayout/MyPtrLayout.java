/*
 * Pull-to-refresh layout that builds its own header in every constructor. A MyPtrHeader is
 * created, installed as the header view and registered as a UI handler.
 */
package com.zenrabex.qkk.ptrlayout;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class MyPtrLayout extends PtrFrameLayout
{
    PtrClassicFrameLayout mPtrClassicFrameLayout;
    private MyPtrHeader mMyPtrHeader;

    public MyPtrLayout(Context context)
    {
        this(context, null);
    }

    public MyPtrLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MyPtrLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews()
    {
        mMyPtrHeader = new MyPtrHeader(getContext());
        // The same header is both the view shown above the content and the receiver of pull state
        // changes.
        setHeaderView(mMyPtrHeader);
        addPtrUIHandler(mMyPtrHeader);
    }
}
