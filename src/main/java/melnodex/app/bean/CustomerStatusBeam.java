package melnodex.app.bean;

/**
 * Element of CustomerStatusListBean.list. No code reads any of its fields.
 */
public class CustomerStatusBeam {
}
