package com.zalrirel.common.utilities.database;

import java.util.HashMap;

/**
 * Maneja la información de las opciones de un comboBox
 */
public class Options extends HashMap<String, Option> {
}
