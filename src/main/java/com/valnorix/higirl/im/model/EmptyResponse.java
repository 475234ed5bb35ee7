package com.valnorix.higirl.im.model;

/**
 * Desc: 返回为空、没有用的情况
 */
public class EmptyResponse
{

}
