/*
 * Pairs two Files groups, each starting with three empty lists.
 */
package com.norroza.online.edu.api.bean.response.president_ques

class PresidentIssueFiles {
    var ask = Files() //问题材料
    var feedback = Files() //回复材料
}
