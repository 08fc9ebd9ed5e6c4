/*
 * Forwards color-view callbacks to an RgbFragment. A tapped preset marker becomes a fixed RGB
 * value that is passed to setColor, and a picked point passes its red, green and blue to
 * sendColor.
 */
package cyrovio.jsdsp.py.fragment;

import cyrovio.jsdsp.py.view.ColorView;

   class ColorPickListener implements ColorView.OnColorViewListener {

        final RgbFragment fragment;

        ColorPickListener(RgbFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onMarkerSelected(int index) {

            // 预设颜色为不带透明度的RGB值
            int color;
            // Indices 0 through 6 each map to one fixed value; any other index returns before
            // setColor is called.
            if (index == 0) {
                color = 0xFF0000;
            } else if (index == 1) {
                color = 0xFF8000;
            } else if (index == 2) {
                color = 0xFFFF00;
            } else if (index == 3) {
                color = 0x00FF00;
            } else if (index == 4) {
                color = 0x00FFFF;
            } else if (index == 5) {
                color = 0x0000FF;
            } else if (index == 6) {
                color = 0xFF00FF;
            } else {
                return false;
            }

            fragment.setColor(color);
            return false;
        }

        @Override
        public boolean onColorPicked(int red, int green, int blue, int x, int y) {
            // The touch coordinates x and y are dropped, and the result is whatever sendColor
            // returns.
            return fragment.sendColor(red,green,blue);

        }
    }
