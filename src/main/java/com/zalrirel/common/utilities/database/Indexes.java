/*
 * Builds indexes in steps: add(boolean) creates an index and makes it active, and addColumn
 * appends to that one.
 */
package com.zalrirel.common.utilities.database;

import java.util.ArrayList;

/**
 * Maneja la información de los indices de una entidad
 */
public class Indexes extends ArrayList<Index> {

    private Index active;

    public Indexes() {

    }

    public Index add(boolean unique) {

        this.active = new Index(unique);
        super.add(this.active);

        return this.active;
    }

    public Index addColumn(String name) {

        // Needs add called first; otherwise active is null and this throws.
        this.active.addColumn(name);
        return this.active;
    }

}
