package com.pelmezo.ktvdarenlib.model;

import java.util.List;

/**
 * Supplies the list of Option entries of a popup menu.
 */
public interface OptionProvider {
    List<Option> getLabel();
}
