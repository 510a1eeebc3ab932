package br.com.fenvanor.pocsantdriver.web.objects;

/**
 * Body of the answer, finish and vehicle-plate calls; none of it is read.
 */
public class ResponseObject {
}
