package com.growingio.plugin.rnsdk.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.touch.ReactHitSlopView;
import com.facebook.react.uimanager.PointerEvents;
import com.facebook.react.uimanager.ReactCompoundView;
import com.facebook.react.uimanager.ReactCompoundViewGroup;
import com.facebook.react.uimanager.ReactPointerEventsView;

/**
 * Finds the view a touch lands on by walking the hierarchy top-down. It honours pointerEvents, hit
 * slop and view transforms.
 */
public class TouchHitTester {

  /**
   * These scratch buffers are shared by all calls, so concurrent calls would overwrite each
   * other's values.
   */
  private static final float[] tmpTouchPoint = new float[2];
  private static final PointF tmpLocalPoint = new PointF();
  private static final float[] tmpMatrixPoint = new float[2];
  private static final Matrix tmpInverseMatrix = new Matrix();

  public static View findNearestIdentifiedView(View view) {
    // Parents are cast to View without a check. A chain that reaches a null parent returns null.
    while (view != null && view.getId() <= 0) {
      view = (View) view.getParent();
    }
    return view;
  }

  public static View findClickableView(View view) {
    while (view != null && !view.isClickable()) {
      // Stops at a parent that is not a View, such as the window root, and returns null.
      view = view.getParent() instanceof View ? (View) view.getParent() : null;
    }
    return view;
  }

  /**
   * Find touch target view along the hierarchy using touch event coordinates
   * and happen modification of coordinates according to a view transform
   */
  private static View hitTestView(float[] locationFloat, View view) {
    // The goal of this method is to find the touch target specified through
    // pointerEvents.
    PointerEvents pointerEvents;
    if (view instanceof ReactPointerEventsView) {
      pointerEvents = ((ReactPointerEventsView) view).getPointerEvents();
    } else {
      pointerEvents = PointerEvents.AUTO;
    }

    // In case when `view` has pointerEvents set to "none" neither the `view`
    // nor its children are a target for the touch.
    if (pointerEvents == PointerEvents.NONE) {
      return null;
    }

    // In case when `view` has pointerEvents set to "box_only" the `view`
    // itself is the target and its children are not checked.
    if (pointerEvents == PointerEvents.BOX_ONLY) {
      return view;
    }

    // The default behaviour of the `view` with regards to touch events is
    // AUTO so we proceed to perform the tests for children
    if (pointerEvents == PointerEvents.AUTO) {
      if (view instanceof ReactCompoundViewGroup &&
              ((ReactCompoundViewGroup) view).interceptsTouchEvent(
                      locationFloat[0], locationFloat[1])) {
        return view;
      }

      if (view instanceof ViewGroup) {
        return hitTestChildren(locationFloat, (ViewGroup) view);
      }

      return view;
    }

    // In case when `pointerEvents` is set to "box_none" touches never go to
    // the `view` itself but can potentially go to one of its children. If no
    // child is hit, the touch leaves the subtree and we return `null`.
    if (pointerEvents == PointerEvents.BOX_NONE) {
      if (view instanceof ViewGroup) {
        View childViewGet = hitTestChildren(locationFloat, (ViewGroup) view);
        // hitTestChildren returns the parent itself when no child is hit, so any other value means
        // a child matched.
        if (childViewGet != view) {
          return childViewGet;
        }
        // A compound view may report a virtual child's tag. In that case childViewGet is the view
        // itself, and it is returned.
        if (
                view instanceof ReactCompoundView &&
                        ((ReactCompoundView) view).reactTagForTouch(
                                locationFloat[0],
                                locationFloat[1]) != view.getId()) {
          return childViewGet;
        }
        return null;
      }
      return null;
    }
    // Reached only if PointerEvents has a value not handled above.
    throw new JSApplicationIllegalArgumentException("Unknown pointer event type: " + pointerEvents.toString());
  }

  public static View hitTestChildren(float[] locationFloat, ViewGroup viewParent) {

    // Children are tested from last to first, so the topmost drawn child wins. locationFloat is
    // rewritten into child coordinates before recursing and restored when that subtree yields
    // nothing. The method never returns null; it returns viewParent when no child is hit.
    for (int i = viewParent.getChildCount() - 1; i >= 0; i--) {
      View viewChild = viewParent.getChildAt(i);

      if (isPointInView(locationFloat[0], locationFloat[1], viewParent, viewChild, tmpLocalPoint)) {
        float oldX = locationFloat[0], oldY = locationFloat[1];
        locationFloat[0] = tmpLocalPoint.x;
        locationFloat[1] = tmpLocalPoint.y;
        View viewGet = hitTestView(locationFloat, viewChild);
        if (viewGet != null) {
          return viewGet;
        }
        locationFloat[0] = oldX; locationFloat[1] = oldY;
      }
    }
    return viewParent;
  }


  /**
   * Utility method to determine whether the given point, in local coordinates,
   * is inside the view, where the area of the view is described by the given
   * rectangle.
   * @param locationX x-coordinate of touch point in the coordinate system of
   * containerView
   * @param locationY y-coordinate of touch point in the coordinate system of
   * containerView
   * @return whether the touch point is contained in the given rect
   */
  private static boolean isPointInView(
          float locationX,
          float locationY,
          ViewGroup containerView,
          View viewToHit,
          PointF localTouchPoint) {

    // Example: a touch at (50, 30) in a container scrolled by (0, 100), on a child at left 10 and
    // top 80, gives local (40, 50).
    float localX = locationX + containerView.getScrollX() - viewToHit.getLeft();
    float localY = locationY + containerView.getScrollY() - viewToHit.getTop();
    Matrix matrix = viewToHit.getMatrix();
    // Maps the point through the inverse of the child's transform, so rotated, scaled or
    // translated views are tested in their own space.
    if (!matrix.isIdentity()) {
      float[] localXY = tmpMatrixPoint;
      localXY[0] = localX;
      localXY[1] = localY;
      Matrix inverseMatrix = tmpInverseMatrix;
      matrix.invert(inverseMatrix);
      inverseMatrix.mapPoints(localXY);
      localX = localXY[0];
      localY = localXY[1];
    }
    // Hit slop widens each side; a left slop of 10 accepts localX down to -10. When a slop rect is
    // present, the plain bounds test is skipped. Both tests exclude the right and bottom edges.
    if (viewToHit instanceof ReactHitSlopView && ((ReactHitSlopView) viewToHit).getHitSlopRect() != null) {
      Rect hitSlopRect = ((ReactHitSlopView) viewToHit).getHitSlopRect();
      if (
              localX >= -hitSlopRect.left &&
                      localX < (viewToHit.getRight() - viewToHit.getLeft()) + hitSlopRect.right &&
                      localY >= -hitSlopRect.top &&
                      localY < (viewToHit.getBottom() - viewToHit.getTop()) + hitSlopRect.bottom) {
        localTouchPoint.set(localX, localY);
        return true;
      }

      return false;
    }
    if (
            localX >= 0 &&
                    localX < (viewToHit.getRight() - viewToHit.getLeft()) &&
                    localY >= 0 &&
                    localY < (viewToHit.getBottom() - viewToHit.getTop())) {
      localTouchPoint.set(localX, localY);
      return true;
    }
    return false;
  }
}
