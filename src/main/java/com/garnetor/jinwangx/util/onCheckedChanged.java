package com.garnetor.jinwangx.util;

// 选中状态变化的监听(MyQuestionAdapter 只保存它)
public interface onCheckedChanged {
}
