/*
 * Draws a one-year line chart on a white background: a vertical 0 to 100 scale, twelve month slots
 * along the bottom, and a blue line through the monthly values of the DataHolder at the given
 * position. All geometry comes from the width and height passed in by DrawingFragment, not from
 * the view's measured size. The plot's top is fixed at y=80 and the x-axis at y=DHeight. The data
 * array must hold at least 12 values, because the line and marker loops read indexes 0 to 11.
 */
package com.obvetix.catchme.catchme_common.my_af_data.af_episodes.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;

public class CanvasView extends View {
    /**
     * index, x_count and y_count are scratch values that onDraw reuses across its loops.
     */
    int index = 0;
    float x_count, y_count;
    ArrayList<DataHolder> dataHolders;
    int position = 0;
    private int deviceWidth;
    private int deviceHeight;

    CanvasView(Context context, ArrayList<DataHolder> graphdata, int selectedPosition, int devicewidth, int deviceheight) {
        super(context);
        dataHolders = graphdata;
        position = selectedPosition;
        deviceWidth = devicewidth;
        deviceHeight = deviceheight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        int DHeight = deviceHeight;
        int DWidth = deviceWidth;
        float[] data = dataHolders.get(position).getData();
        String[] monthsAbr = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.WHITE);
        canvas.drawPaint(p);
        p.setColor(Color.BLACK);


        float x1 = 40;
        float y1 = 80;
        float x2 = 40;
        float y2 = DHeight + 15;
        canvas.drawLine(x1, y1, x2, y2, p);

        x1 = 25;
        y1 = DHeight;
        x2 = DWidth;
        y2 = DHeight;
        canvas.drawLine(x1, y1, x2, y2, p);

        // A value v is drawn at DHeight - v * heightAxis / 10, so 100 lands near the top line at
        // y=80. Example: DHeight 1000 gives heightAxis 92 (integer division), so a value of 50 is
        // drawn at y=540.
        int heightAxis = (DHeight - 80) / 10;//(heightAxis separates the vertical axis into 10 divisions)
        // Month i (0 for January) sits at x = 40 + (i + 1) * divisionOfAxis, so January is on the
        // first tick and not on the y-axis. A width of 520 gives 40 per slot, with January at
        // x=80.
        float divisionOfAxis = (DWidth - 40) / 12.0F;


        // Major ticks run down from y=80 while labels count up from the x-axis, so label 10*index
        // sits at DHeight - heightAxis*index. Each division gets nine minor ticks, and the fifth
        // is drawn longer as a midpoint.
        for (index = 0; index < 10; index++) {

            x1 = 40;
            y1 = 80 + (index * (heightAxis));
            x2 = 25;
            y2 = 80 + (index * (heightAxis));
            canvas.drawLine(x1, y1, x2, y2, p);
            for (int i = 1; i <= 9; i++) {
                y1 = 80 + (i * (heightAxis / 10.0F)) + (heightAxis * index);
                if (i == 5) {
                    x1 = 40;
                    x2 = 30;
                    canvas.drawLine(x1, y1, x2, y1, p);
                }

                x1 = 40;
                x2 = 35;
                canvas.drawLine(x1, y1, x2, y1, p);
            }
            canvas.drawText((10 * index) + "", 10, DHeight - (heightAxis * index), p);
        }
        // The label loop stops at 90, so the top label is drawn separately.
        canvas.drawText(100 + "", 5, 80 + 5, p);


        // Month axis ticks and labels
        for (index = 1; index < 13; index++) {
            x1 = 40 + (index * divisionOfAxis);
            y1 = DHeight;
            x2 = 40 + (index * divisionOfAxis);
            y2 = DHeight + 15;

            canvas.drawLine(x1, y1, x2, y2, p);

            canvas.drawText(monthsAbr[index - 1], 30 + (index) * (DWidth - 40) / 12, DHeight + 30, p);
        }

        Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint1.setColor(Color.BLUE);
        paint1.setStrokeWidth(2);

        // Eleven segments join each month to the next, zero months included, so a month without
        // data pulls the line down to the axis.
        for (index = 0; index < 11; index++) {
            x_count = 40 + ((index + 1) * divisionOfAxis);
            y_count = DHeight - data[index] * (heightAxis / 10.0F);
            canvas.drawLine(x_count, y_count, 40 + ((index + 2) * divisionOfAxis), DHeight - data[index + 1] * (heightAxis / 10.0F), paint1);
        }

        Paint paint2 = new Paint();
        paint2.setColor(Color.WHITE);

        Paint pf = new Paint();
        pf.setColor(Color.BLUE);
        pf.setStyle(Paint.Style.STROKE);

        // Markers and dashed drop lines are drawn only for non-zero months. A white circle of
        // radius 5 over a blue one of radius 6 leaves a ring, and the dashed line runs from 10
        // pixels below the point down to the x-axis.
        for (index = 0; index < 12; index++) {
            if (data[index] != 0) {

                canvas.drawCircle(40 + ((index + 1) * divisionOfAxis), DHeight - (data[index]) * (heightAxis / 10.0F), 6, paint1);
                canvas.drawCircle(40 + ((index + 1) * divisionOfAxis), DHeight - (data[index]) * (heightAxis / 10.0F), 5, paint2);

                Path path = new Path();
                path.moveTo(40 + ((index + 1) * divisionOfAxis), DHeight - (data[index]) * (heightAxis / 10.0F) + 10);
                path.lineTo(40 + ((index + 1) * divisionOfAxis), DHeight);

                pf.setPathEffect(new DashPathEffect(new float[]{7, 7}, 0));
                canvas.drawPath(path, pf);
            }
        }

        canvas.restore();
    }
}
