/*
 * Builds the chunks for one row of an image: one RowChunk per column. All of them share the row's
 * parameters, the active flag, the row's value from arr and one ReferenceGenerator.
 */
package unnamed;

public final class RowFactory implements ChunkFactory {
    public final ChunkContext context;
    public final RowParams imageRow;
    public final boolean isActive;
    public final int[] arr;

    public RowFactory(ChunkContext context, RowParams imageRow, boolean c, int[] arr) {
        this.context = context;
        this.imageRow = imageRow;
        this.isActive = c;
        this.arr = arr;
    }

    @Override
    public final ReadOnlyList createChunk(int number, ImageSource image, int[] sizes) {
        ChunkContext p = this.context;
        p.getClass();
        RowParams row = this.imageRow;
        ReferenceGenerator fileReferenceGenerator = new ReferenceGenerator(p, row);
        // number must be a valid index into arr, and sizes needs at least image.size entries, or
        // an ArrayIndexOutOfBoundsException follows.
        int rowValue = this.arr[number];
        SeqBuilder builder = SeqBase.builder();
        // A zero image.size yields an empty list.
        for (int colNum = 0; colNum < image.size; colNum++) {
            RowChunk c = new RowChunk(number, image, colNum, row, sizes[colNum], this.isActive,
                    fileReferenceGenerator, rowValue);
            builder.add(c);
        }
        return builder.build();
    }
}
