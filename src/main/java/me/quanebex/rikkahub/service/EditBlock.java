/*
 * Immutable triple of an id, a search string and a replace string. Value equality and hashing
 * cover all three, so two blocks with the same id but different text are not equal.
 */
package me.quanebex.rikkahub.service;

public final class EditBlock {
    public final String id;
    public final String search;
    public final String replace;

    public EditBlock(String id, String search, String replace) {
        this.id = id;
        this.search = search;
        this.replace = replace;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EditBlock)) {
            return false;
        }
        EditBlock editBlock = (EditBlock) other;
        return this.id.equals(editBlock.id) && this.search.equals(editBlock.search) && this.replace.equals(editBlock.replace);
    }

    public int hashCode() {
        // Gives the same result as the usual fold (id*31+search)*31+replace, with replace added
        // last. Example: hashes 1, 2 and 3 give 3+(31+2)*31 = 1026.
        return this.replace.hashCode() + (this.id.hashCode() * 31 + this.search.hashCode()) * 31;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("EditBlock(id=");
        builder.append(this.id);
        builder.append(", search=");
        builder.append(this.search);
        builder.append(", replace=");
        builder.append(this.replace);
        builder.append(")");
        return builder.toString();
    }
}
