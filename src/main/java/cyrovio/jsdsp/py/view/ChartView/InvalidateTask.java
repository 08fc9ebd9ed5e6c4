/*
 * Posted to the main handler after gains are computed, to request a redraw.
 */
package cyrovio.jsdsp.py.view.ChartView;

class InvalidateTask implements Runnable
{
    final ChartView chartView;
    InvalidateTask(ChartView chartView){
        this.chartView = chartView;
    }
    @Override
    public void run() {
        chartView.invalidate();
    }
}
