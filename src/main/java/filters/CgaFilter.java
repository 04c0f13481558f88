package filters;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter;

/** GPUImage's own CGAColorspace filter under the name the editor uses. */
public class CgaFilter extends GPUImageCGAColorspaceFilter {
}
