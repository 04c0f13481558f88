package effects;

/**
 * One layer of a stippling picture: a grid of cells, each drawn as one shape in the colour of the
 * picture at the cell's centre. size is the grid spacing, angle the shape's width (a diamond's
 * diagonal), outSize shifts the grid right and down, depth is the layer's opacity.
 */
public class Polka {
    public enum Shape { Circle, Diamond, Square }

    final Shape shape;
    final int size;
    final int dotSize;
    final int offset;
    final float alpha;

    private Polka(Builder b) {
        shape = b.shape;
        size = Math.max(1, b.size);
        dotSize = b.dotSize < 0 ? size : b.dotSize;
        offset = b.offset;
        alpha = b.alpha;
    }

    public static class Builder {
        private final Shape shape;
        private int size = 16;
        private int dotSize = -1;
        private int offset;
        private float alpha = 1f;

        public Builder(Shape shape) {
            this.shape = shape;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public Builder angle(int dotSize) {
            this.dotSize = dotSize;
            return this;
        }

        public Builder outSize(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder depth(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public Polka build() {
            return new Polka(this);
        }
    }
}
