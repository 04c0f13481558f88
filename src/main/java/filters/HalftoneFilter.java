package filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;

/** GPUImage's own Halftone filter under the name the editor uses. */
public class HalftoneFilter extends GPUImageHalftoneFilter {
}
