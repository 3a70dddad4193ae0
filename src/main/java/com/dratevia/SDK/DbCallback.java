package com.dratevia.SDK;

/**
 * sqlite成功回调接口
 */
public interface DbCallback {
    /**
     * 数据库操作执行成功
     * @param obj 返回数据， 例如查询结果，增加，删除的总行数或更新的行数
     */
    public void onSuccess(Object obj);
    /**
     * 数据库操作执行 ,出错了
     * @param error 错误结果
     */
    public void onError(Error error);
}
