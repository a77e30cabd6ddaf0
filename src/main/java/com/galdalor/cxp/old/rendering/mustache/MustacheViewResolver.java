/*
 * Builds MustacheViews either by view name, loading a file through MustacheTemplateLoader, or from
 * an in-memory template string. afterPropertiesSet must run before named views are built, because
 * it pushes the prefix and suffix into the loader and creates the compiler buildView uses. String
 * templates use their own fresh compiler, where missing values render as empty strings.
 */
package com.galdalor.cxp.old.rendering.mustache;

import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.Reader;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.AbstractTemplateViewResolver;
import org.springframework.web.servlet.view.AbstractUrlBasedView;

@Deprecated
public class MustacheViewResolver extends AbstractTemplateViewResolver implements InitializingBean {

    @Autowired
    private MustacheTemplateLoader mustacheTemplateLoader;

    private Mustache.Compiler compiler;

    public MustacheViewResolver() {
        // This makes super.buildView instantiate MustacheView, which both build methods cast to.
        setViewClass(requiredViewClass());
    }


    /**
     * The prefix and suffix set on the resolver are copied into the loader, so the loader forms
     * the same file paths as the view URL.
     */
    public void afterPropertiesSet() throws Exception {
        mustacheTemplateLoader.setPrefix(getPrefix());
        mustacheTemplateLoader.setSuffix(getSuffix());
        this.compiler = Mustache.compiler().withLoader(mustacheTemplateLoader);
    }

    @Override
    protected Class requiredViewClass() {
        return MustacheView.class;
    }

    @Override
    protected AbstractUrlBasedView buildView(String viewName) throws Exception {
        // super.buildView sets the URL to prefix + name + suffix; the loader's startsWith and
        // endsWith checks keep it from adding them again.
        MustacheView view = (MustacheView) super.buildView(viewName);
        Reader reader = mustacheTemplateLoader.getTemplate(view.getUrl());
        // A missing file leaves the view without a template, so checkResource returns false.
        if (reader != null) {
            Template template = compiler.compile(reader);
            view.setTemplate(template);
        }

        return view;
    }

    public View buildTemplateView(String stringTemplate) throws Exception {
        // The view is built with a null name, and initializeBean runs the Spring initialization
        // callbacks normally applied to resolved views.
        MustacheView view = (MustacheView) super.buildView(null);
        view = (MustacheView) this.getApplicationContext().getAutowireCapableBeanFactory().initializeBean(view, "templateView");

        // missing values render as empty strings
        Mustache.Compiler compiler = Mustache.compiler().defaultValue("");

        // A new compiler is built on each call without the template loader used for named views,
        // and the string is compiled each time.
        Template template =compiler.compile(stringTemplate);
        view.setTemplate(template);
        return view;
    }

}
