package sytaza;

/**
 * Informations for a {@link ConnectionReader}.
 */
public interface ReaderContext {

}
