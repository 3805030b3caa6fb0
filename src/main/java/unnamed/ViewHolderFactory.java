/*
 * Produces ViewBinder instances, typed as VH, through createViewHolder.
 */
package unnamed;

public interface ViewHolderFactory<VH extends ViewBinder> {
    VH createViewHolder();
}
