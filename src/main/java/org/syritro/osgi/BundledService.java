package org.syritro.osgi;

/**
 * A service of type T that a bundle provides.
 */
public interface BundledService<T> {

}
