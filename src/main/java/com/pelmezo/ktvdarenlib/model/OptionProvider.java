package com.pelmezo.ktvdarenlib.model;

import java.util.List;

/**
 * Supplies the list of Option entries; the method name is getLabel.
 */
public interface OptionProvider {
    List<Option> getLabel();
}
