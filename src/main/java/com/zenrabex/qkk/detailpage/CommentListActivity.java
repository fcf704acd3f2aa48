/*
 * An activity that declares no members of its own; everything comes from ActivityBase.
 */
package com.zenrabex.qkk.detailpage;

import com.zenrabex.qkk.base.ActivityBase;

public class CommentListActivity extends ActivityBase {

}
