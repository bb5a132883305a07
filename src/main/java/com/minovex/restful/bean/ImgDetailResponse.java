package com.minovex.restful.bean;

import com.minovex.data.db.entities.ImgEntity;

/**
 * One picture's detail. data is null (with a non-zero status code) when the picture is gone.
 */
public class ImgDetailResponse extends BaseResponse2<ImgEntity>
{
}
