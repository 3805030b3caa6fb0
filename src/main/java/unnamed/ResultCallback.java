/*
 * Two-way outcome callback: success carries a T and failure an R, which InteractionManager uses as
 * a String.
 */
package unnamed;

public interface ResultCallback<T, R> {
    void onSuccess(T result);

    void onFailure(R error);
}
