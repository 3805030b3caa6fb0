package com.norroza.online.edu.api.bean.response.source_disk

/**
 * 子节点信息
 */
class ChildNode
