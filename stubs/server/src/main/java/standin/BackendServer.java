package standin; public class BackendServer { public static void main(String[] a){} }
