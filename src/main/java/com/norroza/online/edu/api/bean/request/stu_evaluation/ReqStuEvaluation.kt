/*
 * Empty class with no fields or body, so instances carry no data.
 */
package com.norroza.online.edu.api.bean.request.stu_evaluation

class ReqStuEvaluation
