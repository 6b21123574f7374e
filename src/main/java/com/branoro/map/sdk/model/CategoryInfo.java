/*
 * ORMLite table row for a category keyed by id; it has no accessors, so only the ORM reads or
 * writes its fields.
 */
package com.branoro.map.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 应用分类。
 */
@DatabaseTable(tableName = "CategoryTable")
public class CategoryInfo {
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
}
