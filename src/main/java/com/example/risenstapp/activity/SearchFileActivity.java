package com.example.risenstapp.activity;

/**
 * 搜索文件页面(LTSH_STR_001): 与一级列表页相同的 TabListFragment, 配置 body.search 时显示搜索栏和文件类型
 */
public class SearchFileActivity extends FromListActivity {
}
