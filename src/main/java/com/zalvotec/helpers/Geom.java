/*
 * Static helpers for 2D geometry on Android points and rectangles: vector arithmetic on PointF,
 * and intersection, area, centre, inset, translation, scaling, rounding, comparison and sorting on
 * Rect and RectF. Every method that returns a point or rectangle builds a new object, so the
 * arguments are never changed and results can be chained. Some helpers compose others: relative
 * delegates to offset, and area accepts the null that intersect returns when rectangles do not
 * overlap.
 */
package com.zalvotec.helpers;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class Geom {
	/**
	 * Gives the vector from p2 to p1.
	 */
	public static PointF substract(PointF p1, PointF p2){
		return new PointF(p1.x - p2.x, p1.y - p2.y);
	}
	public static PointF add(PointF p1, PointF p2){
		return new PointF(p1.x + p2.x, p1.y + p2.y);
	}
	public static PointF negate(PointF p){
		return new PointF(-p.x, -p.y);
	}
	public static PointF scale(PointF p, float factor){
		return new PointF(p.x * factor, p.y * factor);
	}
	/**
	 * Math.atan2 takes y first; the result is in radians from the positive x axis, within -pi to
	 * pi, e.g. (0,1) gives pi/2.
	 */
	public static float atan2(PointF p){
		return (float) Math.atan2(p.y, p.x);
	}
	public static float length(PointF p){
		return (float) Math.sqrt(p.x * p.x + p.y * p.y);
	}
	public static float dot(PointF v1, PointF v2) {
		return v1.x * v2.x + v1.y * v2.y;
	}
	/** 
	 * Transform a point by a matrix 
	 * */
	public static PointF mapMatrix(PointF p, Matrix m){
		// Matrix.mapPoints transforms an array of x,y pairs in place, so the point is copied into
		// a two-element array and read back.
		float[] values = new float[]{p.x, p.y};
		m.mapPoints(values);
		return new PointF(values[0], values[1]);
	}
	public static Rect intersect(Rect a, Rect b) {
		Rect c = new Rect();
		// setIntersect returns false when the rectangles do not overlap, and null is returned
		// instead of an empty rectangle; e.g. (0,0,10,10) and (5,5,20,20) give (5,5,10,10).
		if (!c.setIntersect(a, b))
			c = null;
		return c;
	}
	public static RectF intersect(RectF a, RectF b) {
		RectF c = new RectF();
		if (!c.setIntersect(a, b))
			c = null;
		return c;
	}
	public static float area(RectF rect) {
		// A null rectangle counts as zero, so area(intersect(a, b)) measures overlap directly.
		return (rect != null) ? rect.width()*rect.height() : 0;
	}
	public static int area(Rect rect) {
		return (rect != null) ? rect.width()*rect.height() : 0;
	}
	public static PointF center(Rect rect) {
		// Dividing by 2f keeps the half pixel, e.g. left 0 and right 5 give 2.5.
		return new PointF((rect.left+rect.right)/2f, (rect.top+rect.bottom)/2f);
	}
	public static PointF center(RectF rect) {
		return new PointF((rect.left+rect.right)/2f, (rect.top+rect.bottom)/2f);
	}
	public static Rect inset(Rect rect, int dx, int dy) {
		// Rect.inset changes its receiver, so a copy is inset; positive values shrink each side.
		Rect newRect = new Rect(rect);
		newRect.inset(dx, dy);
		return newRect;
	}
	public static RectF inset(RectF rect, float dx, float dy) {
		RectF newRect = new RectF(rect);
		newRect.inset(dx, dy);
		return newRect;
	}
	public static Rect offset(Rect rect, int dx, int dy) {
		Rect newRect = new Rect(rect);
		newRect.offset(dx, dy);
		return newRect;
	}
	public static RectF offset(RectF rect, float dx, float dy) {
		RectF newRect = new RectF(rect);
		newRect.offset(dx, dy);
		return newRect;
	}
	/**
	 * Here dx and dy are the new top-left position, not deltas; the size is kept.
	 */
	public static Rect offsetTo(Rect rect, int dx, int dy) {
		Rect newRect = new Rect(rect);
		newRect.offsetTo(dx, dy);
		return newRect;
	}
	public static RectF offsetTo(RectF rect, float dx, float dy) {
		RectF newRect = new RectF(rect);
		newRect.offsetTo(dx, dy);
		return newRect;
	}
	public static Rect relative(Rect rect, Rect relativeRect) {
		// Expresses rect in coordinates whose origin is relativeRect's top-left, e.g.
		// (15,20,25,30) against a rect at (10,10) gives (5,10,15,20).
		return offset(rect, -relativeRect.left, -relativeRect.top);
	}
	public static RectF relative(RectF rect, RectF relativeRect) {
		return offset(rect, -relativeRect.left, -relativeRect.top);
	}
	public static Rect round(RectF rectF) {
		return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
	}
	public static Rect floor(RectF rectF) {
		// The int cast truncates toward zero, so negative edges move up, e.g. -1.5 becomes -1.
		return new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
	}
	/**
	 * Rounds the edges of the rect so that it fits the original rect. 
	 * The resulting rect's edges are rounded down in the left+top, rounded up in the right+bottom
	 * */
	public static Rect roundFit(RectF rectF) {
		// For (1.2,1.7,3.1,4.0) this gives (1,1,4,4).
		return new Rect((int) rectF.left, (int) rectF.top, (int) Math.ceil(rectF.right), (int) Math.ceil(rectF.bottom));
	}
	public static RectF scale(RectF rect, float factor) {
		// Scales about the origin, not the rectangle's centre.
		return new RectF(rect.left*factor, rect.top*factor, rect.right*factor, rect.bottom*factor);
	}
	public static RectF scale(RectF rect, float factorX, float factorY) {
		return new RectF(rect.left*factorX, rect.top*factorY, rect.right*factorX, rect.bottom*factorY);
	}
	/**
	 * Get a scaled and offset rect
	 * */
	public static RectF scaleOffset(RectF rect, float factor, float offsetX, float offsetY) {
		// Scales first, then offsets; offsetScale does the reverse, so for left 2, factor 2 and
		// offset 1 this gives 5 while offsetScale gives 6.
		return new RectF(rect.left * factor + offsetX, rect.top * factor + offsetY, 
				rect.right * factor + offsetX, rect.bottom * factor + offsetY);
	}
	/**
	 * Get a scaled Rect and round to pixels
	 * */
	public static Rect scaleRounded(RectF rect, float factor) {
		return new Rect(Math.round(rect.left*factor), Math.round(rect.top*factor), 
				Math.round(rect.right*factor), Math.round(rect.bottom*factor));
	}
	/**
	 * Add the offsetXY, scale by factor
	 * */
	public static RectF offsetScale(RectF rect, float offsetX, float offsetY, float factor) {
		return new RectF((rect.left + offsetX)*factor, (rect.top + offsetY)*factor, 
				(rect.right + offsetX)*factor, (rect.bottom + offsetY)*factor);
	}
	/**
	 * Test if two rectangles match. Handles nulls.
	 * */
	public static boolean equal(RectF a, RectF b) {
		// Two nulls compare equal; one null alone does not.
		if (a == null || b == null)
			return a == null && b == null;
		return a.left == b.left && a.top == b.top && a.right == b.right && a.bottom == b.bottom;
	}
	/**
	 * Test if two rectangles match. Handles nulls.
	 * */
	public static boolean equal(Rect a, Rect b) {
		if (a == null || b == null)
			return a == null && b == null;
		return a.left == b.left && a.top == b.top && a.right == b.right && a.bottom == b.bottom;
	}
	public static Rect sort(Rect rect) {
		Rect copy = new Rect(rect);
		// Sorting swaps edges so left <= right and top <= bottom, on a copy.
		copy.sort();
		return copy;
	}
}
