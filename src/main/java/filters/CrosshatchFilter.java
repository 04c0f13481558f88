package filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;

/** GPUImage's own Crosshatch filter under the name the editor uses. */
public class CrosshatchFilter extends GPUImageCrosshatchFilter {
}
