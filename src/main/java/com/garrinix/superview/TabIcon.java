/*
 * A View that draws one of five stroked tab icons on a 24-unit grid scaled to its size. Indexes 0
 * to 3 have their own shapes, and any other index draws the person glyph. Selected icons use the
 * foreground color and others use the muted color, and both colors and setSelected repaint.
 */
package com.garrinix.superview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

final class TabIcon extends View {
    private final int index;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int foreground = 0xfff4f5f7; private int muted = 0xff9098a8;
    TabIcon(Context context, int index) { super(context); this.index = index; }
    void colors(int foreground, int muted) { this.foreground = foreground; this.muted = muted; invalidate(); }
    @Override protected void onDraw(Canvas canvas) {
        // The scale maps the 24 by 24 drawing grid onto the view's bounds, stretching it when the
        // view is not square; save and restore keep the scale from leaking into later drawing.
        super.onDraw(canvas); canvas.save(); canvas.scale(getWidth()/24f,getHeight()/24f);
        paint.setColor(isSelected() ? foreground : muted); paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.6f); paint.setStrokeCap(Paint.Cap.ROUND);
        switch(index){
            case 0 -> { canvas.drawLine(3,21,22,21,paint); canvas.drawLine(5,19,5,12,paint); canvas.drawLine(11,19,11,5,paint); canvas.drawLine(17,19,17,10,paint); }
            case 1 -> { canvas.drawLine(7,3,7,21,paint); canvas.drawLine(17,4,17,20,paint); canvas.drawRect(4,7,10,16,paint); canvas.drawRect(14,9,20,15,paint); }
            case 2 -> { canvas.drawRect(3,3,9,9,paint); canvas.drawRect(15,3,21,9,paint); canvas.drawRect(3,15,9,21,paint); canvas.drawRect(15,15,21,21,paint); }
            case 3 -> {
                Path bolt=new Path(); bolt.moveTo(13,2); bolt.lineTo(4,14); bolt.lineTo(11,14); bolt.lineTo(10,22); bolt.lineTo(20,10); bolt.lineTo(13,10); bolt.close(); canvas.drawPath(bolt,paint);
            }
            // The default branch covers index 4 and any other value: a head circle and the upper
            // arc of a shoulder ellipse.
            default -> { canvas.drawCircle(12,7,4,paint); canvas.drawArc(4,13,20,25,190,160,false,paint); }
        }
        canvas.restore();
    }
    /**
     * Overridden so that a change in selection repaints with the matching color.
     */
    @Override public void setSelected(boolean selected){ super.setSelected(selected); invalidate(); }
}
