/*
 * Wraps a StringBuilder with a chainable append and a substring-based contains check. The other
 * methods pass straight through.
 */
package lib.common.text.util.builder;

/**
 * StringBuilder 包装，多一个 contains
 */
public class TextBuilder {

    private final StringBuilder builder = new StringBuilder();

    public TextBuilder append(Object value) {
        builder.append(value);
        return this;
    }

    public boolean contains(CharSequence text) {
        // Searches the whole content on each call. toString lets any CharSequence be searched, and
        // a null text throws.
        return builder.indexOf(text.toString()) != -1;
    }

    public int length() {
        return builder.length();
    }

    public int lastIndexOf(String text) {
        return builder.lastIndexOf(text);
    }

    /**
     * index must be in 0..length()-1. For example, deleteCharAt(lastIndexOf(",")) throws when
     * there is no comma, because lastIndexOf then gives -1.
     */
    public TextBuilder deleteCharAt(int index) {
        builder.deleteCharAt(index);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
