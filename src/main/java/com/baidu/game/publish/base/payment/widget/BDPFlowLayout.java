/*
 * Lays children out as a grid of equal-width cells, three columns by default, and tracks which
 * cell is styled as selected. onMeasure computes each visible child's cell origin and width from
 * its index and stores them in that child's FlowLayoutParams. onLayout only reads those stored
 * values, so it depends on a measure pass having run first. The setViewClickBg overloads restyle
 * each child as selected or unselected and record the selected index, which getSelectIndex
 * reports.
 */
package com.baidu.game.publish.base.payment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.game.publish.base.BackPressListener;
import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class BDPFlowLayout extends ViewGroup implements BackPressListener {
  private Context context;
  private int columnCount;
  private int horizontalSpacing;
  private int verticalSpacing;
  /**
   * Index of the child last styled as selected; -1 after a setViewClickBg call that matched no
   * child, and 0 before any call.
   */
  private int selectIndex;

  protected BDPFlowLayout() {
    super(null);
  }

  /** Inflated from XML: three columns, 8dp apart. */
  public BDPFlowLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    this.columnCount = 3;
    this.horizontalSpacing = DeviceUtils.dpToPx(context, 8f);
    this.verticalSpacing = this.horizontalSpacing;
  }

  @Override protected boolean checkLayoutParams(LayoutParams p) {
    // When a child is added with params that fail this check, ViewGroup converts them through
    // generateLayoutParams(LayoutParams). onMeasure and onLayout rely on that, because they cast
    // to FlowLayoutParams without checking.
    return p instanceof FlowLayoutParams;
  }

  @Override protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
    return super.drawChild(canvas, child, drawingTime);
  }

  @Override protected FlowLayoutParams generateDefaultLayoutParams() {
    return new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  @Override public FlowLayoutParams generateLayoutParams(AttributeSet attributeSet) {
    return new FlowLayoutParams(getContext(), attributeSet);
  }

  @Override protected FlowLayoutParams generateLayoutParams(LayoutParams layoutParams) {
    return new FlowLayoutParams(layoutParams);
  }

  public int getSelectIndex() {
    return selectIndex;
  }

  /**
   * Places each child at the origin stored during onMeasure, using the stored cell width and the
   * child's own measured height. The bounds passed in and any padding are ignored.
   */
  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int count = getChildCount();
    for (int i = 0;; i++) {
      if (i >= count) {
        return;
      }
      View childAt = getChildAt(i);
      FlowLayoutParams layoutParams = (FlowLayoutParams) childAt.getLayoutParams();
      childAt.layout(layoutParams.x, layoutParams.y, layoutParams.x + layoutParams.itemWidth,
          layoutParams.y + childAt.getMeasuredHeight());
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int measuredWidth = getMeasuredWidth();
    // Splits the width into equal strides that each include one gap. For example, a width of 300
    // and spacing of 8 give a stride of (300+8)/3 = 102 and an item width of 94. Columns then
    // start at 0, 102 and 204, and the last one ends at 298.
    int columnStride = (measuredWidth + this.horizontalSpacing) / this.columnCount;
    int itemWidth = columnStride - this.horizontalSpacing;
    int childCount = getChildCount();
    int height = 0;
    int childHeight = 0;
    for (int index = 0; index < childCount; index++) {
      View childAt = getChildAt(index);
      // Gone children keep their stale position, but their index still counts toward the grid
      // slot of later children.
      if (childAt.getVisibility() != View.GONE) {
        measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
        FlowLayoutParams layoutParams = (FlowLayoutParams) childAt.getLayoutParams();
        childHeight = childAt.getMeasuredHeight();
        // The row is index / columnCount, and y uses this child's own height. For example, index 4
        // with a height of 40 lands at x=102, y=48. Rows therefore line up only when all children
        // share one height.
        layoutParams.setPosition(index % this.columnCount * columnStride,
            (childAt.getMeasuredHeight() + this.verticalSpacing) * (index / this.columnCount));
        layoutParams.setItemWidth(itemWidth);
        // Setting a minimum width makes the child's next measure at least as wide as its cell.
        childAt.setMinimumWidth(itemWidth);
      }
    }
    // Total height uses the height of the last visible child measured for every row. With 6
    // children of height 40 and spacing 8 it is 2*40 + 1*8 = 88. With 7 children it is 3*40 + 2*8
    // = 136.
    if (childCount % this.columnCount == 0) {
      height = ((childCount / this.columnCount) * childHeight) + (((childCount / this.columnCount) - 1)
          * this.verticalSpacing);
    } else {
      int rows = (childCount / this.columnCount) + 1;
      height =
          (rows * childHeight) + (verticalSpacing * (childCount / this.columnCount));
    }
    setMeasuredDimension(measuredWidth, height);
  }

  /**
   * Styles the child at index as selected and every other child as unselected. An index outside
   * the child range leaves all children unselected and selectIndex at -1. Every child must be a
   * TextView because of the cast.
   */
  public void setViewClickBg(int index) {
    selectIndex = -1;
    int childIndex = 0;
    while (childIndex < getChildCount()) {
      View childAt = getChildAt(childIndex);
      if (childIndex != index) {
        childAt.setBackgroundResource(ResourceUtils.getDrawableId(context,
            "bdp_paycenter_amount_no_selected_bg"));
        ((TextView) childAt).setTextColor(-13421773);
      } else {
        selectIndex = childIndex;
        childAt.setBackgroundResource(ResourceUtils.getDrawableId(context,
            "bdp_paycenter_amount_selected_bg"));
        ((TextView) childAt).setTextColor(Color.WHITE);
      }
      childIndex++;
    }
  }

  /**
   * Same styling as the index overload, but it matches by reference identity. A view that is not a
   * child selects none.
   */
  public void setViewClickBg(View view) {
    selectIndex = -1;
    for (int i = 0; i < getChildCount(); i++) {
      View childAt = getChildAt(i);
      if (childAt != view) {
        childAt.setBackgroundResource(ResourceUtils.getDrawableId(context,
            "bdp_paycenter_amount_no_selected_bg"));
        ((TextView) childAt).setTextColor(-13421773);
      } else {
        selectIndex = i;
        childAt.setBackgroundResource(ResourceUtils.getDrawableId(context,
            "bdp_paycenter_amount_selected_bg"));
        ((TextView) childAt).setTextColor(Color.WHITE);
      }
    }
  }

  /**
   * Holds the cell origin and width that onMeasure writes and onLayout reads. All three values
   * stay 0 until the first measure pass reaches the child.
   */
  public static class FlowLayoutParams extends LayoutParams {
    private int itemWidth;
    private int x;
    private int y;

    public FlowLayoutParams(int width, int height) {
      super(width, height);
    }

    public FlowLayoutParams(Context context, AttributeSet attributeSet) {
      super(context, attributeSet);
    }

    public FlowLayoutParams(LayoutParams layoutParams) {
      super(layoutParams);
    }

    public void setItemWidth(int itemWidth) {
      this.itemWidth = itemWidth;
    }

    public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
    }
  }
}
