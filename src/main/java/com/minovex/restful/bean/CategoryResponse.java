package com.minovex.restful.bean;

import com.minovex.data.db.entities.CategoryEntity;

import java.util.List;

/**
 * The category list: data is the categories in display order.
 */
public class CategoryResponse extends BaseResponse2<List<CategoryEntity>>
{
}
