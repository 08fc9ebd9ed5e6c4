/*
 * Maps frequencies on a log scale and gains in dB to pixel positions, and draws the chart grid,
 * gain curves and band markers onto a Canvas. Setup must follow an order. setFreqRange builds the
 * tick list and setDbRange the dB scale. setUnitWidth and the margins must be set before
 * updateLayout computes the total width and the sample frequencies, and setColors and setTextSizes
 * must run before initPaints. x is leftMargin + unitWidth·log10(f/start), so each decade spans
 * unitWidth pixels, and y is topMargin + gridHeight·(dbMax − gain)/dbRange. sampleFreqs is fixed
 * by updateLayout, sampleGains is written by GainComputeTask, and per-band gains are cached in
 * gains by drawCurves.
 */
package cyrovio.jsdsp.py.view.ChartView;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import cyrovio.dsp.DspChannel;
import cyrovio.dsp.EqBand;

public class CoordinateAxis {
    private Paint linePaint;

    TextPaint labelPaint;
    Paint curvePaint;
    /**
     * Pixels per frequency decade.
     */
    public int unitWidth = 350;
    /**
     * Tick frequencies from buildUnits, from startUnit through endUnit, in ascending order.
     */
    List<LogUnitValue> units = new ArrayList<>();
    /**
     * dbRange is dbMax − dbMin and is the divisor for every y mapping.
     */
    int dbMin, dbMax, dbRange, dbStep;

    int[] dbScales;
    boolean showLabels = false;

    float labelTextSize = 16;
    int bgColor,gridColor,curveColor,labelColor,pointColor;

    public float leftMargin,rightMargin,bottomMargin,topMargin;
    public float gridHeight;
    int sampleStep = 20;
    int totalWidth;
    /**
     * Per-band gains indexed [band][sample], with computed[band] showing which rows are filled.
     * Both are allocated once, on the first drawCurves call.
     */
    float[][] gains = null;
    boolean[] computed;
    LogUnitValue startUnit,endUnit;

    Paint pointPaint;
    float pointTextSize = 16;
    float pointRadius = 16;
    /**
     * Number of entries in sampleFreqs and sampleGains, including both end points.
     */
    int sampleCount;
    double[] sampleFreqs;
    double[] sampleGains;
    boolean drawLines = false;

    public CoordinateAxis(){
    }

    /**
     * Offset from the start frequency only; callers add leftMargin. With start 20 Hz and 324 px
     * per decade, 200 Hz gives log10(10) × 324 = 324.
     */
    private float freqToX(double freq){
        double v = Math.log10(freq/startUnit.value);
        return (float) unitWidth * (float) v;
    }

    private void setChannelGain(int ch,int i, float gain){
        gains[ch][i] = gain;
    }

    private void drawLineSegment(Canvas canvas,double startFreq,double startGain,double endFreq,double endGain){
        float x1 = freqToX(startFreq) + leftMargin;
        float x2 = freqToX(endFreq) + leftMargin;
        float top = topMargin;
        float h = gridHeight;

        int max = dbMax,range = dbRange;
        float y1,y2;
        // A gain equal to dbMax lands at the top, dbMin at the bottom and 0 dB at mid-height. With
        // max 12 and range 24, 0 dB gives top + h/2.
        y1 = ((float) max - (float) startGain) * h / range + top;
        y2 = top + h * ((float) max - (float) endGain) / range;

        curvePaint.setStrokeWidth(8);
        canvas.drawLine(x1,y1, x2,y2, curvePaint);
    }

    /**
     * Inverse of freqToX: with 324 px per decade, an offset of 324 px from 20 Hz gives 10^1 × 20 =
     * 200 Hz.
     */
    private double offsetToFreq(double offsetPix){
        return Math.pow(10, offsetPix / unitWidth) * startUnit.value;
    }

    private void drawAreaSegment(Canvas canvas,double startFreq,double startGain,double endFreq,double endGain){
        float x1 = freqToX(startFreq) + leftMargin;
        float x2 = freqToX(endFreq) + leftMargin;
        float top = topMargin;
        float h = gridHeight;

        int max = dbMax,range = dbRange;
        float y1,y2;
        y1 = ((float) max - (float) startGain) * h / range + top;
        y2 = ((float) max - (float) endGain) * h / range + top;

        float bottomY = top + h;

        // The gradient is built once, from the top margin and grid height at the first call, and
        // stays on curvePaint for all later curve drawing.
        if(gradient == null){
            int color1 = Color.argb(255, 0x40, 0x77, 0xbb);
            int color2 = Color.argb(200, 0x40, 0x77, 0xbb);
            int color3 = Color.argb(5, 0x40, 0x77, 0xbb);
            gradient = new LinearGradient(0,topMargin,0,bottomY,
                    new int[]{color1,color2,color3},null, Shader.TileMode.CLAMP);
            curvePaint.setShader(gradient);
        }

        // A closed trapezoid from the grid's bottom edge up to the curve segment and back down, so
        // adjacent segments tile the area under the curve.
        Path path = new Path();
        path.moveTo(x1,bottomY);
        path.lineTo(x1,y1);
        path.lineTo(x2,y2);
        path.lineTo(x2,bottomY);
        path.close();

        canvas.drawPath(path,curvePaint);
    }

    /**
     * Width in pixels of the full frequency range. 20 Hz to 20 kHz is three decades, so 3 ×
     * unitWidth.
     */
    private double pixelSpan(){
        double log1 = Math.log10(endUnit.value);
        double log2 = Math.log10(startUnit.value);
        return (log1 - log2) * unitWidth;
    }

    /**
     * Adds row index of the first ch bands; ch of 0 gives 0.
     */
    private float sumGains(int ch,int index){
        float sum = 0;

        for(int i=0;i<ch;i++){
            sum += gains[i][index];
        }
        return sum;
    }

    /**
     * With a 972 px span and a 10 px step: 972 / 10 = 97, plus 1 for the 2 px remainder, plus 1
     * for the start point, gives 99 samples at offsets 0, 10, …, 980.
     */
    private void computeSamples(int stepPixel){
        sampleStep = stepPixel;
        int pixelSpan = (int) pixelSpan();
        sampleCount = pixelSpan/ sampleStep;
        if(pixelSpan%sampleStep != 0) sampleCount += 1;

        sampleCount += 1;
        sampleFreqs = new double[sampleCount];
        sampleGains = new double[sampleCount];
        double endFreq = 0;

        for(int i=0;i<sampleCount;i++){
            endFreq = offsetToFreq(i* sampleStep);
            // The last offset can pass the span, like 980 > 972 above, so its frequency is clamped
            // to the end frequency.
            if(endFreq > endUnit.value) endFreq = endUnit.value;
            sampleFreqs[i] = endFreq;
        }

        Log.i("CoordinateAxis","mGainLineSampleCnt:"+ sampleCount +" endFreq:"+ endFreq);
    }

    /**
     * For 20 Hz to 20 kHz the list runs 20, 30, …, 90, 100, 200, …, 9000, 10000, then the end
     * 20000.
     */
    private void buildUnits(){
        this.units.add(startUnit);
        LogUnitValue last = startUnit;
        LogUnitValue unit;
        boolean lessThanEnd = true;

        while(lessThanEnd){
            unit = LogUnitValue.nextUnit(last);
            if(unit.value < endUnit.value){
                this.units.add(unit);
                last = unit;
                continue;
            }
            lessThanEnd = false;
        }
        this.units.add(endUnit);
    }

    public int getWidth(){
        return totalWidth;
    }

    public void setTextSizes(float channelTextTextSize, float poitTextSize){
        this.labelTextSize = channelTextTextSize;
        this.pointTextSize = poitTextSize;
        // The marker circle is sized from the text: a 16 px text size gives a radius of (16 + 6) /
        // 2 = 11.
        this.pointRadius = (pointTextSize+6)/2;
    }

    /**
     * Total width is the left margin plus the span plus the right margin, for example 72 + 972 +
     * 36 = 1080. The sample frequencies are rebuilt with the given pixel step.
     */
    public void updateLayout(int gainLineSampleStep){
        double span = pixelSpan();

        double w = this.leftMargin + span + this.rightMargin;
        this.totalWidth = (int) (w);
        computeSamples(gainLineSampleStep);
        Log.i("CoordinateAxis","getWidth,w:"+ totalWidth +"mUnit_W:"+ unitWidth + " offset_pix:" + span);
    }

    /**
     * One row of sampleCount floats per band. Every row starts marked as not computed, so
     * drawCurves fills each on first use.
     */
    public void allocateGains(int channelCount,int sampleCount){
        gains = new float[channelCount][];
        computed = new boolean[channelCount];

        for(int i=0;i<channelCount;i++){
            float[] array = new float[sampleCount];
            gains[i] = array;
            computed[i] = false;
        }
    }

    /**
     * Scale values step down from dbMax. With (12, −12, 3) the range is 24 and there are 24 / 3 +
     * 1 = 9 lines: 12, 9, …, −12.
     */
    public void setDbRange(int dbMax,int dbMin,int dbStep){
        this.dbMax = dbMax;
        this.dbMin = dbMin;
        this.dbStep = dbStep;
        this.dbRange = this.dbMax - this.dbMin;
        this.dbScales = new int[this.dbRange/ this.dbStep+1];
        for(int i=0;i< this.dbScales.length;i++){
            this.dbScales[i] = this.dbMax - i* this.dbStep;
        }
        Log.i("CoordinateAxis","mDbScales.length:"+ dbScales.length);
    }

    public void setColors(int bgColor,int gridColor,int curveColor,int labelColor,int pointColor){
        this.gridColor = gridColor;
        this.curveColor = curveColor;
        this.bgColor = bgColor;
        this.labelColor = labelColor;
        this.pointColor = pointColor;
    }

    LinearGradient gradient;

    void drawGrid(Canvas canvas){
        // Fills the whole chart area with the background color before drawing lines.
        Rect rect = new Rect(0,0,totalWidth,(int)(topMargin+gridHeight+bottomMargin));
        linePaint.setColor(bgColor);
        canvas.drawRect(rect,linePaint);

        linePaint.setColor(gridColor);

        float x = 0,halfGap,y,top = topMargin,bot = top + gridHeight;
        int sz = units.size(),lastIndex = sz-1;
        LogUnitValue unit;
        String tex;

        Paint.FontMetrics fontMetrics = labelPaint.getFontMetrics();
        float ft = fontMetrics.top, fb = fontMetrics.bottom;
        // The baseline is placed so frequency labels sit vertically centered in the bottom margin.
        y = bot + bottomMargin/2 - ft/2 - fb/2;

        for(int i=0;i<sz;i++){
            unit = units.get(i);
            double v = Math.log10(unit.value/startUnit.value);
            x =  (float) unitWidth * (float) v + leftMargin;

            // The first and last lines, the chart borders, are drawn thicker than the inner grid
            // lines.
            if(i==0  || i==lastIndex)
                linePaint.setStrokeWidth(5);
            else
                linePaint.setStrokeWidth(2);

            canvas.drawLine(x,top,x,bot,linePaint);

            tex = unit.label();
            // Labels appear only when showLabels is true, and then only for the listed tick
            // values.
            if(showLabels && (tex.equals("20") || tex.equals("50") || tex.equals("100") || tex.equals("500")
                    || tex.equals("1k")|| tex.equals("2k") || tex.equals("5k") || tex.equals("10k")
            ))
                canvas.drawText(tex,x,y,labelPaint);
        }

        // The dB labels are center-aligned at the middle of the left margin.
        halfGap = leftMargin /2;
        sz = dbScales.length;
        float dbGap = gridHeight/(sz-1);
        lastIndex = sz-1;

        for(int i=0;i<sz;i++){
            y = top + i * dbGap;

            if(i==0  || i==lastIndex)
                linePaint.setStrokeWidth(5);
            else
                linePaint.setStrokeWidth(2);

            // x still holds the last vertical line's position, the end frequency, so horizontal
            // lines run exactly across the grid.
            canvas.drawLine(leftMargin,y,x,y,linePaint);
            canvas.drawText(""+ dbScales[i],halfGap,y - ft/2 - fb/2,labelPaint);
        }
    }

    /**
     * Draws a marker for one band: an outlined circle with a white fill, the band type plus one as
     * its number, and a vertical line over the full grid height.
     */
    public void drawPoint(Canvas canvas,EqBand band){
        String tex = ""+(band.getType()+1);
        float x,y,textY;

        double v = Math.log10(band.getGain()/startUnit.value);
        x =  leftMargin +  (float) unitWidth * (float) v;
        y = (float) band.getFrequency();
        y = topMargin + gridHeight * (this.dbMax - y) / this.dbRange;

        Paint.FontMetrics metrics = pointPaint.getFontMetrics();
        // Moves the baseline so the number is centered on the circle's y.
        textY =  y - metrics.top/2 - metrics.bottom/2;

        pointPaint.setColor(pointColor);
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStrokeWidth(2);
        canvas.drawCircle(x,y,pointRadius,pointPaint);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(Color.WHITE);
        // The white fill is 2 px smaller than the ring, which leaves a 2 px outline.
        canvas.drawCircle(x,y,pointRadius-2,pointPaint);
        pointPaint.setStyle(Paint.Style.FILL);

        pointPaint.setColor(pointColor);

        canvas.drawText(tex,x,textY,pointPaint);

        float topY = topMargin;
        canvas.drawLine(x,topY,x,topY+gridHeight,pointPaint);
    }

    public void drawCurves(DspChannel channel,Canvas canvas){
        int channelCount = channel.getBands().size();
        // Rows are sized by the band count and sampleCount at the first call and are not resized
        // later.
        if(gains == null) allocateGains(channelCount,sampleCount);

        for(int i=0;i< channelCount;i++){
            // Rows already filled are reused, so each band's gains are computed once.
            if(computed[i]) continue;
            for(int k=0;k<sampleCount;k++){
                float gain = channel.getBandGain(i,sampleFreqs[k]);
                setChannelGain(i,k,gain);
            }
            computed[i] = true;
        }
        double startFreq,endFreq,endGain=0,startGain;
        for(int k=0;k<sampleCount-1;k++){
            startFreq = sampleFreqs[k];
            endFreq = sampleFreqs[k+1];

            // Each segment's end sum becomes the next segment's start, so each sample is summed
            // once after the first.
            if(k==0)                endGain = sumGains(channelCount,k);
            startGain = endGain;    endGain = sumGains(channelCount,k+1);

            Log.i("CoordinateAxis","i:"+k+"endFreq:"+endFreq);
            drawLineSegment(canvas,startFreq,startGain,endFreq,endGain);
        }
    }

    /**
     * Reads labelTextSize, pointTextSize and the colors, so it must run after setTextSizes and
     * setColors.
     */
    public void initPaints(){
        linePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(labelColor);

        pointPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setTextSize(pointTextSize);
        pointPaint.setTextAlign(Paint.Align.CENTER);
        pointPaint.setColor(pointColor);

        curvePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        curvePaint.setTextSize(pointTextSize);
        curvePaint.setTextAlign(Paint.Align.CENTER);
        curvePaint.setColor(curveColor);
    }

    public void setUnitWidth(int unitWidth){
        this.unitWidth = unitWidth;
    }

    public void setFreqRange(int startFreq, int endFreq){
        this.startUnit = new LogUnitValue(startFreq);
        LogUnitValue lu = new LogUnitValue(endFreq);
        // The end is rounded up to a whole leading digit: 20000 stays 20000, while 25000 becomes
        // 20000 and then steps to 30000.
        this.endUnit = lu.value<endFreq ?LogUnitValue.nextUnit(lu): lu;
        Log.i("CoordinateAxis","startFreq,"+startFreq+ " mStartLogUnitValue:"+ this.startUnit.toString());
        Log.i("CoordinateAxis","endFreq,"+endFreq+ " mEndLogUnitValue:"+ this.endUnit.toString());
        buildUnits();
    }

    public void drawGainLine(Canvas canvas) {
        double startFreq,endFreq,startGain,endGain;
        for (int k = 0; k < this.sampleCount-1; k++) {
            startFreq = sampleFreqs[k];
            endFreq = sampleFreqs[k + 1];
            startGain = sampleGains[k];
            endGain = sampleGains[k+1];

            // Only gains above dbMax are clamped, so peaks stay inside the top of the grid.
            if(startGain > this.dbMax) startGain = this.dbMax;
            if(endGain > this.dbMax) endGain = this.dbMax;

            // With drawLines false, each segment is drawn as a filled gradient area.
            if(drawLines)
                drawLineSegment(canvas,startFreq,startGain,endFreq,endGain);
            else
                drawAreaSegment(canvas,startFreq,startGain,endFreq,endGain);
        }
    }
}
